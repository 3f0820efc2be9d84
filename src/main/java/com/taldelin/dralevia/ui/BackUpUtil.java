/*
 * Backs up the workspace data folder as a zip file named from a rotating set of five numbered .ckn
 * files, and resets the backup counters once a backup succeeds. getAutomaticBackUpFileName yields
 * a full path that performBackup can write to. performBackup runs the work on a worker thread
 * under a progress dialog: zipContents walks the data folder recursively, then resetCounters
 * clears the recipe count and writes backup.properties. The outcome is carried by the singleton's
 * backUpFailed field, which the calling thread reads after the dialog returns to decide on the
 * completion message.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support.FileLocations;
import com.taldelin.dralevia.ui.support.FileSupport;
import com.taldelin.dralevia.ui.support.PlatformSupport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class BackUpUtil {
	
	private static final String DATA = "data";
	/**
	 * Shared by every run of the singleton; each run sets it, and performBackup reads it after the
	 * worker finishes.
	 */
	boolean backUpFailed = false;
	
	private static BackUpUtil backupUtil = null;
	private static ILog logger = PluginActivator.getDefault().getLog();
	
	public static BackUpUtil getInstance() {
		if(backupUtil == null)
			backupUtil = new BackUpUtil();
		return backupUtil;
	}
	
	
	/**
	 * Copies every file under inFolder into out, recursing into subfolders and adding each folder
	 * name to path. With path "data" and a slash separator, a file r.db in subfolder recipes
	 * becomes entry data/recipes/r.db. Returns the same stream it was given.
	 */
	public ZipOutputStream zipContents(ZipOutputStream out,File inFolder,final String fileName,String path,IProgressMonitor monitor) throws FileNotFoundException,IOException {
        BufferedInputStream in = null;
        byte[] data    = new byte[1000];
        String files[] = inFolder.list();
        for (int i=0; i<files.length; i++) {
        	if(monitor != null)
        		monitor.setTaskName("Compressing "+files[i]);
        	File f = new File(inFolder.getPath()+"/"+files[i]);
			// Folders get no entry of their own, so an empty folder leaves nothing in the archive.
			if(!f.isDirectory()) {
				in = new BufferedInputStream(new FileInputStream(inFolder.getPath()+"/"+files[i]), 1000);
	            ZipEntry entry = new ZipEntry(path+File.separator+files[i]);
	            out.putNextEntry(entry);
	            int count;
	            // Copies in 1000-byte chunks, writing only the count actually read; a 2500-byte
	            // file goes out as 1000, 1000 and 500.
	            while((count = in.read(data,0,1000)) != -1) {
	                out.write(data, 0, count);
	            }
	            out.closeEntry();
	            in.close();
	            // One unit of progress per file, including files in subfolders.
	            if(monitor != null)
	        		monitor.worked(1);
	        	
			} else
				zipContents(out,f, fileName,path+File.separator+f.getName(),monitor);
        }
        return out;
    }
	
	/**
	 * Returns the full path for the next automatic backup without creating that file. The folder
	 * comes from FileSupport, or, when PlatformSupport.isMac() is true, from a folder under the
	 * user's Documents, created if missing.
	 */
	public String getAutomaticBackUpFileName() {
		File f = FileSupport.getBackupFile();				
				
		if(PlatformSupport.isMac()) {
			String dir = System.getProperty("user.home");
			dir =  dir+File.separator+"Documents";
			File documents = new File(dir);
			if(!documents.exists())
				documents.mkdir();
			String directoryName = dir +File.separator+"Cook'n Backups";
			documents = new File(directoryName);
			if(!documents.exists())
				documents.mkdir();
			f = new File(directoryName);
		}
		
		// Ends with a separator so slot names can be appended directly.
		String directoryName = f.getAbsolutePath()+File.separator;
		if(!f.exists()) {
			f.mkdir();
		}	
			
		File cooknbackup1File = null;
		File cooknbackup2File = null;
		File cooknbackup3File = null;
		File cooknbackup4File = null;
		File cooknbackup5File = null;
		boolean cooknbackup1Found = false;
		boolean cooknbackup2Found = false;
		boolean cooknbackup3Found = false;
		boolean cooknbackup4Found = false;
		boolean cooknbackup5Found = false;
		boolean allNamesFound = false;
			
			
		File[] files = f.listFiles();
		String finalName = "";
			
		for(File file : files) {
			// Names are lowercased, so a file called DraleviaBackup1.CKN also counts as one of the
			// five slots.
			String fileName = file.getName().toLowerCase();
			if(fileName.equals("cooknbackup1.ckn")) {
				cooknbackup1Found = true;
				cooknbackup1File = file;
			} else if(fileName.equals("cooknbackup2.ckn")) {
				cooknbackup2Found = true;
				cooknbackup2File = file;
			} else if(fileName.equals("cooknbackup3.ckn")) {
				cooknbackup3Found = true;
				cooknbackup3File = file;
			} else if(fileName.equals("cooknbackup4.ckn")) {
				cooknbackup4Found = true;
				cooknbackup4File = file;
			} else if(fileName.equals("cooknbackup5.ckn")) {
				cooknbackup5Found = true;
				cooknbackup5File = file;
			}
			// Stops scanning once all five slots are seen.
			if(cooknbackup1Found && cooknbackup2Found && cooknbackup3Found && cooknbackup4Found && cooknbackup5Found) {
				allNamesFound = true;
				break;
			}
		}
			
		// With all five present, slot 1 is deleted and slots 2 to 5 each move down one, so the new
		// backup takes slot 5 and the oldest is lost.
		if(allNamesFound) {
			if(cooknbackup1File!= null)
				cooknbackup1File.delete();
			if(cooknbackup2File != null)
				cooknbackup2File.renameTo(new File(directoryName+"cooknbackup1.ckn"));	
			if(cooknbackup3File != null)
				cooknbackup3File.renameTo(new File(directoryName+"cooknbackup2.ckn"));	
			if(cooknbackup4File != null)
				cooknbackup4File.renameTo(new File(directoryName+"cooknbackup3.ckn"));	
			if(cooknbackup5File != null)
				cooknbackup5File.renameTo(new File(directoryName+"cooknbackup4.ckn"));
			finalName = "cooknbackup5.ckn";
		} else {
				// Otherwise the lowest free slot is used even if higher ones exist: with slots 1,
				// 2 and 4 present the result is cooknbackup3.ckn.
				if(!cooknbackup1Found)
					finalName = "cooknbackup1.ckn";
				else if(!cooknbackup2Found)
					finalName = "cooknbackup2.ckn";
				else if(!cooknbackup3Found)
					finalName = "cooknbackup3.ckn";
				else if(!cooknbackup4Found)
					finalName = "cooknbackup4.ckn";
				else if(!cooknbackup5Found)
					finalName = "cooknbackup5.ckn";
			}
		return directoryName+finalName;
	}
	
	private void diplayBackUpFailedAlert() {
		Image image = PluginActivator.
				getDefault().getImage("library"); 
		MessageBoxHelper.getInstance().displayMessageBox("BackUp Failed","BackUp Failed",image);
	}

	/**
	 * The backup runs on a worker thread and cannot be cancelled. backUpFailed is set when the
	 * data folder is missing or when an exception occurs during zipping, so the success message
	 * is not shown in either case.
	 */
	public void performBackup(final String outputFileName,boolean displayMessage) {
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// Falls back to a new top-level shell when no workbench window is active, so the progress
		// dialog always has a parent.
		Shell shell = new Shell();
		if(activeWorkbenchWindow != null) {
			shell = activeWorkbenchWindow.getShell();
		}
		 ProgressMonitorDialog dialog = 
	     	   new BackUpProgressMonitorDialog(shell);	        
        IRunnableWithProgress runnable = new IRunnableWithProgress() {
      	   public void run(IProgressMonitor monitor) throws InterruptedException {
      		   try {
      				  
      		         // The path constant is joined to "data" with no separator added.
      		         File backupFolder = new File(FileLocations.WORKSPACE_FOLDER_PATH+DATA);
      		         if(!backupFolder.exists()) {
      		        	 backUpFailed = true;
      		        	 diplayBackUpFailedAlert();
      		        	 return;
      		         }
       	   		 // Total work is the number of top-level entries in the data folder.
       	   		 monitor.beginTask("", backupFolder.list().length);
       	   		 monitor.setTaskName("Compressing Data...");
        		 
        		 File outFile = new File(outputFileName);        		 
        		 ZipOutputStream out = 
             		 new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outFile)));
             	//zip the data model contents
             	out = zipContents(out, backupFolder,outputFileName,DATA,monitor);
             	monitor.setTaskName("Compressing Images...");
            	
            	out.flush();
            	out.close();
            	// Cleared on success because the singleton keeps the flag from earlier runs.
            	backUpFailed = false;
            	// Runs only after the archive is closed, so the backup.properties written there is
            	// not in this archive; the archive made by the next run holds these values.
            	resetCounters();
            	monitor.done();
      		   } catch(Exception e) {
      				// Any failure during zipping is logged and recorded only in the flag; the
      				// dialog returns normally and the caller checks the flag.
      				backUpFailed = true;
      				e.printStackTrace();
      				IStatus status = new Status(4, "com.taldelin.dralevia.ui", e.getMessage(), e);
      		        logger.log(status);
      		   }
      	   		
         	}			
		};
         
		try {
				// Forks the runnable onto a separate thread and returns once it has finished, so
				// backUpFailed holds this run's outcome here.
				dialog.run(true, false, runnable);
				if(!backUpFailed && displayMessage) {
					Image image = PluginActivator.
       	            	 getDefault().getImage("library"); 
					MessageBoxHelper.getInstance().displayMessageBox("Backup Complete","Your data was successfully backed up", image);
				}
				
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				IStatus status = new Status(4, "com.taldelin.dralevia.ui", e.getMessage(), e);
       			logger.log(status);
			} catch (InterruptedException e) {
				e.printStackTrace();
				IStatus status = new Status(4, "com.taldelin.dralevia.ui", e.getMessage(), e);
       			logger.log(status);
			}
        
	}

	/**
	 * Clears the count of recipes created and records today's day of month, month and year, with
	 * count and times set to 0, in data/backup.properties. Calendar months start at 0, so March is
	 * stored as "2".
	 */
	private void resetCounters()
	{
		ServiceFactory.getInstance().getRecipeService().clearNumberOfRecipesCreated();
		
		int currentDate = Calendar.getInstance().get(Calendar.DATE);
		int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
			
		Properties properties = new Properties();
		properties.setProperty("date", String.valueOf(currentDate));
		properties.setProperty("month", String.valueOf(currentMonth));
		properties.setProperty("year", String.valueOf(currentYear));
		properties.setProperty("count", String.valueOf(0));
		properties.setProperty("times", String.valueOf(0));	
			
		FileOutputStream fileOutputStream = null;
		
		try
		{
   			fileOutputStream = new FileOutputStream(FileLocations.WORKSPACE_FOLDER_PATH+DATA+File.separator+"backup.properties");
   			// The empty comment still puts a comment line and a timestamp line at the top of the
   			// file.
   			properties.store(fileOutputStream, "");		
   		}
   		catch (Exception e)
   		{
       		e.printStackTrace();
       		IStatus status = new Status(4, "com.taldelin.dralevia.ui", e.getMessage(), e);
       		logger.log(status);
   		}
		finally
		{
   			if (fileOutputStream != null)
   			{
   				try
   				{
   					fileOutputStream.close();
   				}
   				catch (Exception e)
   				{
   					e.printStackTrace();
   					IStatus status = new Status(4, "com.taldelin.dralevia.ui", e.getMessage(), e);
       				logger.log(status);
   				}
   			}
        }		
 	}



}
