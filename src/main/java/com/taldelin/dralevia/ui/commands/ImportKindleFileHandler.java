/*
 * Imports an EPUB book by unpacking it into a kindle folder inside the workspace, then running a
 * convert operation and an import operation in progress dialogs. execute picks and normalises the
 * file path and calls importFile. importFile is public and static, so it can also be started with
 * a known path. It clears any old kindle folder first and stops with a failure notice if
 * extraction fails. Once the import stage has run, its finally block deletes the kindle folder and
 * the kindle.xml workspace file.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.dralevia.ui.ImportProgressDialog;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class ImportKindleFileHandler extends AbstractHandler 
{
	private static final String filterNames[] = { "EPub Files (*.epub)" };
	private static final String filterExtensions[] = { "*.epub" };
	/**
	 * Shared plugin log, used by extractZip to record I/O errors as ERROR statuses.
	 */
	private static ILog log = PluginActivator.getDefault().getLog();
	
	public Object execute(ExecutionEvent event) throws ExecutionException 
	{	
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		Shell shell = window.getShell();
		final FileDialog dlg = new FileDialog(shell, SWT.OPEN);
			dlg.setFilterNames(filterNames);
			dlg.setFilterExtensions(filterExtensions);
			dlg.setText("Import Data...");  
		
			String selectedFile =  dlg.open();
		    if (selectedFile == null) return null;
		    
		    String fileName = dlg.getFileName();
			
			// The test ignores case, so Book.EPUB passes. Any other name shows the
			// kindle.select.file notice and stops the command.
			if (!(fileName.toLowerCase().endsWith(".epub")) ) {
				Image icon = PluginActivator.getDefault().getImage("app");
				String title = AppMessages.getMessage("import.failed.title");
				String msg = AppMessages.getMessage("kindle.select.file");
				NotificationService.getInstance().showInfo(title, msg, icon);
				return null;
			}
			// On Windows the path is rebuilt from the dialog's filter folder and file name. On
			// other platforms the full path returned by open() is kept.
			if (PlatformSupport.isWin()) {
				fileName = dlg.getFileName();
				if ( !fileName.toLowerCase().endsWith(".epub")) {
					fileName += ".epub";
				}
				  
				selectedFile = dlg.getFilterPath() + File.separator + fileName;
			} else {
				String sfile = selectedFile.substring(selectedFile.lastIndexOf(File.separator)+1); 
				if ( !sfile.toLowerCase().endsWith(".epub") ) {
					sfile +=".epub";
					selectedFile+=".epub";
				} 
			}
	 
			
			importFile(shell, selectedFile);		

		return null;
	}
	
	public static void importFile(Shell shell, String location) {
		Image icon = PluginActivator.getDefault().getImage("app");
		
		// Clearing the folder before extracting keeps files from an earlier import out of this
		// one.
		deleteKindleFolder();
		boolean result = extractZip(location);
		
		if (!result) {
			NotificationService.getInstance().showInfo(AppMessages.getMessage("import.failed.title"), AppMessages.getMessage("import.failed"), icon);
			// Removes whatever was partly extracted, so the folder does not hold a broken archive.
			deleteKindleFolder();
			return;
		}
		
		ProgressMonitorDialog progressDialog = new ImportProgressDialog(shell);
		KindleConvertOperation kindleConvertOperation = new KindleConvertOperation();
		try
		{	
			// The convert stage is forked and cannot be cancelled. If it fails or is interrupted,
			// the notice is shown and the method returns without running the import or reaching
			// the cleanup below.
			progressDialog.run(true, false, kindleConvertOperation);
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
			NotificationService.getInstance().showInfo(AppMessages.getMessage("import.failed.title"), AppMessages.getMessage("import.failed"), icon);
			 
			return;
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
			NotificationService.getInstance().showInfo(AppMessages.getMessage("import.failed.title"), AppMessages.getMessage("import.failed"), icon);
			 
			return;
		}
		
		progressDialog = new ImportProgressDialog(shell);
		KindleImportOperation kindleImportOperation = new KindleImportOperation();
		try
		{	
			// The import stage can be cancelled. Its exceptions are only printed, and the finally
			// block still runs.
			progressDialog.run(true, true, kindleImportOperation);
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		finally {
			// Runs whether the import finished, failed or was cancelled, so the extracted EPUB and
			// kindle.xml do not outlive this import.
			deleteKindleFolder();
			File easmData = FileSupport.getWorkspaceFile("kindle.xml");
			if (easmData.exists() ) {	
				easmData.delete();
			}
		}
	}
	
	private static void deleteKindleFolder(){
		// WORKSPACE_FOLDER_PATH is joined directly with "kindle", so it must already end with a
		// separator for the folder to sit inside the workspace.
		File kindleFolder = new File(FileLocations.WORKSPACE_FOLDER_PATH + "kindle");
		if (!kindleFolder.exists()) {
			return;
		}
		try {
			// forceDelete removes the folder together with its contents. A failure is only
			// printed, and the caller carries on.
			FileUtils.forceDelete(kindleFolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Extracting the zip file contents to the kindle folder of the workspace
	 * @param zipLocation
	 */
	 private static boolean extractZip(String zipLocation)
	 {
		 String extractLocation = FileLocations.WORKSPACE_FOLDER_PATH + "kindle";
		 
		 // Stays true unless an IOException occurs while creating the folder, opening the zip or
		 // copying an entry. In that case the error is logged and false is returned, and entries
		 // already written stay on disk.
		 boolean returnStatus = true;
		 
		 try {
			 /**
			  * create new folder for kindle
			  */
			 FileUtils.forceMkdir(new File(extractLocation));
			 /**
			  * extract contents to new folder
			  */ 
			 ZipFile zipFile = new ZipFile(zipLocation);
			 Enumeration zipEnum = zipFile.entries();
			     
			 while(zipEnum.hasMoreElements()) 
			 {
				 ZipEntry file = (ZipEntry) zipEnum.nextElement();   
				 // The separator appended to the canonical folder path matters. An entry such as
				 // ../kindle2/a.html resolves to a sibling whose path starts with ".../kindle",
				 // but not with ".../kindle/", so it is still skipped.
				 File file1 = new File(extractLocation, file.getName());
				 // skip entries that would land outside the extraction folder
				 if (!file1.getCanonicalPath().startsWith(new File(extractLocation).getCanonicalPath() + File.separator)) {
					continue;
				 }
				
				 // Parent folders are created for every entry, directory entries included. A file
				 // can therefore be written even if its directory entry is missing or comes later
				 // in the archive.
				 file1.getParentFile().mkdirs();
											
				 // A directory entry needs nothing more once its folders exist.
				 if(file.isDirectory()) {
					continue;
				 }
					
				 String locationFile = extractLocation + File.separator + file.getName();
				 // copyStream closes both the entry stream and the file stream itself.
				 copyStream(zipFile.getInputStream(file), new BufferedOutputStream(new FileOutputStream(locationFile)));
			 }
			     
			 zipFile.close();      
		 }
		 catch(IOException ioEx) {
			ioEx.printStackTrace(); 
			IStatus istatus = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", ioEx.getMessage(), ioEx);
			log.log(istatus);
			 returnStatus = false;
		}
		return returnStatus;
	}
	 
	 private static void copyStream(InputStream in, OutputStream out) throws IOException 
	 {
		
		 // Copies in 1024-byte chunks until read returns -1. A read of zero bytes writes nothing
		 // and loops again.
		 byte[] buffer = new byte[1024];
		 int len;
		 
		 while((len = in.read(buffer)) >= 0) {
			 out.write(buffer, 0, len);
		 }
		 
		 // Both streams are closed here, so callers pass fresh streams and must not use them
		 // afterwards.
		 in.close();
		 out.close();
	}

}
