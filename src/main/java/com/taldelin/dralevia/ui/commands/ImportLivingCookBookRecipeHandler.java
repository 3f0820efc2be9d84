/*
 * Imports a Living Cookbook export in two progress-dialog stages once the plugin's workspace
 * marker file is present; without it, execute opens the plugin browser page instead. execute asks
 * for a .zip, .fdx or .fdxz file and passes its path to the public static importFile. For .zip and
 * .fdxz archives, importFile unpacks into a livingcookbook workspace folder. It then checks that
 * the folder's top level holds an .fdx or data.xml file and switches the location to that file.
 * Other files go to the convert step as chosen. After the import stage, the livingcookbook.xml
 * workspace file is deleted.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.dralevia.ui.RssPinnable;
import com.dralevia.ui.ImportProgressDialog;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.webux.browser.PluginDownloadFunction;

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

public class ImportLivingCookBookRecipeHandler extends AbstractHandler 
{
	private static final String filterNames[] = { "Zip Files (*.zip, *.fdx, *.fdxz)" };
	private static final String filterExtensions[] = { "*.zip;*.fdx;*.fdxz" };
	/**
	 * Plugin log that extractZip uses to record I/O errors.
	 */
	private static ILog log = PluginActivator.getDefault().getLog();
	
	public Object execute(ExecutionEvent event) throws ExecutionException 
	{	
		File fdx = FileSupport.getWorkspaceFile("plugin.livingcookbook");
		if (!fdx.exists() ) {
			// plugin not installed: open the plugins page instead
			EditorManager editorManager = EditorManager.getInstance();
			RssPinnable browserPage = editorManager.findOrOpenBrowserPage("http://www.plugins.example/recipe-plugins.html");
			PluginDownloadFunction pluginDownloadFunction = new PluginDownloadFunction(browserPage.getBrowser());
			return null;
		}
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		Shell shell = window.getShell();
		final FileDialog dlg = new FileDialog(shell, SWT.OPEN);
			dlg.setFilterNames(filterNames);
			dlg.setFilterExtensions(filterExtensions);
			dlg.setText("Import Data...");  
		
			String selectedFile =  dlg.open();
		    if (selectedFile == null) return null;
		    
		    String fileName = dlg.getFileName();
			
			// The fdx test has no leading dot, so any name ending in those letters passes, such as
			// myfdx. The .zip and .fdxz tests need the dot.
			if (!(fileName.toLowerCase().endsWith(".zip") || fileName.toLowerCase().endsWith("fdx")  || fileName.toLowerCase().endsWith(".fdxz") ) ) {
				Image icon = PluginActivator.getDefault().getImage("app");
				String title = AppMessages.getMessage("import.failed.title");
				String msg = "Please select Living Cookbook format file.";
				NotificationService.getInstance().showInfo(title, msg, icon);
				return null;
			}
			// On Windows the path is rebuilt from the dialog's filter folder and file name.
			// Elsewhere the path returned by open() is used unchanged.
			if (PlatformSupport.isWin()) {
				fileName = dlg.getFileName();
				selectedFile = dlg.getFilterPath() + File.separator + fileName;
			} else {
				String sfile = selectedFile.substring(selectedFile.lastIndexOf(File.separator)+1); 
				
			}
			
			
			importFile(shell, selectedFile);		

		return null;
	}
	/**
	 * There is no existence check here. FileUtils.forceDelete on a missing folder throws
	 * FileNotFoundException, and its stack trace is printed.
	 */
	private static void deleteLivingCookbookFolder(){
		File livingCookbookFolder = new File(FileLocations.WORKSPACE_FOLDER_PATH + "livingcookbook");
		 
		try {
			FileUtils.forceDelete(livingCookbookFolder);
		}catch (IOException e) {
			e.printStackTrace();
		}
		
	}
 
	private static boolean extractZip(String zipLocation)
	{
		String extractLocation = FileLocations.WORKSPACE_FOLDER_PATH + "livingcookbook";
		 
		// Returns false after logging any IOException from clearing, creating, opening or copying.
		// Entries already written stay on disk.
		boolean returnStatus = true;
		
		try {
			/**
			 * create new folder for living cookbook
			 */
			FileUtils.deleteDirectory(new File(extractLocation));
			// The earlier deleteDirectory empties any previous extraction. Without it, leftovers
			// from another archive could be taken as the data file in importFile.
			FileUtils.forceMkdir(new File(extractLocation));
			/**
			 * extract contents to new folder
			 */
			ZipFile zipFile = new ZipFile(zipLocation);
			Enumeration zipEnum = zipFile.entries();
			
			while(zipEnum.hasMoreElements()) 
			{
				ZipEntry file = (ZipEntry) zipEnum.nextElement();
				// The appended separator means an entry resolving to a sibling such as
				// livingcookbook2/data.xml does not count as inside livingcookbook/, so it is
				// skipped.
				File file1 = new File(extractLocation, file.getName());
				// skip entries that would land outside the extraction folder
				if (!file1.getCanonicalPath().startsWith(new File(extractLocation).getCanonicalPath() + File.separator)) {
					continue;
				}
				// Parent folders are made for every entry, so files can be written even when their
				// directory entries are missing or come later.
				file1.getParentFile().mkdirs();
				
				if(file.isDirectory()) {
					continue;
				}
				
				String locationFile = extractLocation + File.separator + file.getName();
				// copyStream closes both streams after copying.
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
	
		byte[] buffer = new byte[1024];
		int len;
	 
		// Loops until read returns -1. A read of zero bytes writes nothing.
		while((len = in.read(buffer)) >= 0) {
		out.write(buffer, 0, len);
		}
	 
		in.close();
		out.close();
	}
	
	public static void importFile(Shell shell, String location) {

		Image icon = PluginActivator.getDefault().getImage("app");
		// importFile is public, so it checks the plugin marker itself for callers that do not come
		// through execute.
		File easm = FileSupport.getWorkspaceFile("plugin.livingcookbook");
		if (!easm.exists() ) {	
			NotificationService.getInstance().promptPluginDownload();
			return ;
		} 
		
		// This test ignores case, matching the lower-cased test below.
		if (location.toLowerCase().endsWith(".zip") || location.toLowerCase().endsWith(".fdxz")) {
			// On failure the notice is shown and the partly extracted folder is removed.
			boolean result = extractZip(location);
			if (!result) {
				NotificationService.getInstance().showInfo(AppMessages.getMessage("import.failed.title"), AppMessages.getMessage("import.failed"), icon);
				deleteLivingCookbookFolder();
				 
				return;
			}
			String livingCookbookFolderPath = FileLocations.WORKSPACE_FOLDER_PATH + "livingcookbook";
			File livingCookbookFolder = new File(livingCookbookFolderPath);
			boolean isDataFilePresent = false;
			// Only the top level of the folder is scanned. Matching is by suffix, so mydata.xml
			// counts, while recipes/data.xml inside a subfolder does not.
			for (File file : livingCookbookFolder.listFiles()) {
				if (file.isFile()) {
					if (file.getName().toLowerCase().endsWith(".fdx") || file.getName().toLowerCase().endsWith("data.xml")) {
						isDataFilePresent = true;
					}
				}
			}
			// An archive with no data file shows the living.cookbook.select.file notice and
			// removes the extracted folder.
			if (!isDataFilePresent) {
				String title = AppMessages.getMessage("import.failed.title");
				String msg = AppMessages.getMessage("living.cookbook.select.file");
				NotificationService.getInstance().showInfo(title, msg, icon);
				deleteLivingCookbookFolder();
				return;
			}
		}
		
		// Reaching this point means a data file exists. If several match, the last one listed
		// wins, and File.listFiles gives no fixed order.
		if (location.toLowerCase().endsWith(".zip") || location.toLowerCase().endsWith(".fdxz")) {
			String livingCookbookFolderPath = FileLocations.WORKSPACE_FOLDER_PATH + "livingcookbook";
			File livingCookbookFolder = new File(livingCookbookFolderPath);
			 
			for (File file : livingCookbookFolder.listFiles()) {
				if (file.isFile()) {
					if (file.getName().toLowerCase().endsWith(".fdx") || file.getName().toLowerCase().endsWith("data.xml")) {
						location = file.getAbsolutePath();
					}
				}
			}
		}		
		  
		ProgressMonitorDialog progressDialog = new ImportProgressDialog(shell);
		// location is now the extracted data file for archives, or the chosen .fdx file otherwise.
		LivingCookbookConvertOperation livingCookbookConvertOperation = new LivingCookbookConvertOperation(location);
		try
		{	
			// The convert stage is forked and cannot be cancelled. A failure returns before the
			// import and leaves the extracted folder until the next extractZip clears it.
			progressDialog.run(true, false, livingCookbookConvertOperation);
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
		LivingCookbookImportOperation livingCookbookImportOperation = new LivingCookbookImportOperation();
		try
		{	
			// The import can be cancelled. Its exceptions are only printed, so the cleanup below
			// always runs.
			progressDialog.run(true, true, livingCookbookImportOperation);
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		 

		// Only livingcookbook.xml is deleted here. The extracted livingcookbook folder is left in
		// place.
		File livingCookbookData = FileSupport.getWorkspaceFile("livingcookbook.xml");
		if (livingCookbookData.exists() ) {	
			livingCookbookData.delete();
		}	
		
	}
}
