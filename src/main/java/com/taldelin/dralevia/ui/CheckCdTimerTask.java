/*
 * Watches for a marker file in the workspace that names a drive, reads an application title from
 * an ini file on that drive, and, if the Windows directory's ini file does not already list that
 * title, asks the user whether to import recipes. run reads and deletes the marker, stores the
 * drive in driveName, and updateIniFile later reuses that field after a confirmed import. After an
 * import, a line built from the drive ini's product number and title is appended to the Windows
 * ini, so the same title then matches on later checks and is not offered again.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support.FileLocations;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Scanner;
import java.util.TimerTask;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class CheckCdTimerTask extends TimerTask {
	Shell shell;
	String curDir = System.getProperty("user.dir");
    /**
     * Set on every run from the marker file; updateIniFile reads it again from inside the dialog
     * callback, so it must still hold this run's drive.
     */
    private String driveName = "";
    private static final String INIFILE = "cdinfo.ini";
    private static final String NEWCD = "newcd";
    private static final String COOKNINI = "Cook'n99.ini";
	/**
	 * Fetched when the class loads, so the plugin activator's default instance must already exist
	 * at that point.
	 */
	private static ILog logger = PluginActivator.getDefault().getLog();
	
    public CheckCdTimerTask(Shell shell){
    	this.shell = shell;
    }
    
    public void run() {
    	// The marker is deleted once it has been read, so each marker file leads to at most one
    	// prompt.
    	driveName = checkForNewCdFile();
    	if(driveName != null && !driveName.isEmpty()){
    		File drive = new File(driveName);
    		File[] files = drive.listFiles();
    		// Only the first file named cdinfo.ini (in any case) is handled, because the return
    		// ends the run whether or not a prompt was shown.
    		for(File f : files){
    			if(f.getName().equalsIgnoreCase(INIFILE)){
    				String newTitle = getCookBookTitle(f);
    	        	if(!isCookBookTitleAvailableInWindowsIniFile(newTitle)){
    	        		promptUserForImport(newTitle);
    	        	}
    	        	return;
    			}
    		}
    	}
    }
    
    
    private String checkForNewCdFile(){
    	String drive = "";
    	File f = new File(FileLocations.WORKSPACE_FOLDER_PATH + NEWCD);
	    if(f.exists()){
	    	FileReader reader = null;
	    	try{
	    		reader = new FileReader(f);
	    		// Reads at most three characters, which is enough for a drive root such as "D:\".
	    		// An input of "D:" followed by a newline becomes "D:" after trim.
	    		char[] driveName = new char[3];
	    		if(reader.read(driveName) != -1){
	    			drive = new String(driveName).trim();
	    		}
	    	}catch (FileNotFoundException e) {
				e.printStackTrace();
				//log error
				IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
				logger.log(status);
			} catch (IOException e) {
				e.printStackTrace();
				//log error
				IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
				logger.log(status);
			} finally {
				try{
					if(reader != null){
						reader.close();
					}
				}catch(IOException io){
					io.printStackTrace();
					//log error
					IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", io.getMessage(), io);
					logger.log(status);
				}
			}
			// Deleted even when reading failed, so a bad marker is not retried.
			f.delete();
	    }
	    return drive;
    }
    
    private String getCookBookTitle(File iniFile){
    	String title = "";
    	try{
    		Scanner s = new Scanner(iniFile);
    		// Splits on newline only, so a Windows "\r\n" line keeps its "\r". The later trim
    		// strips it from the value.
    		s.useDelimiter("[\n]");	    			 
    		String appNameTag = "App Name";	    		
    		while(s.hasNext()){
    			String text = s.next();
    			// Case-insensitive substring match. "App Name = Italian Classics" yields "Italian
    			// Classics", the text after the first '='. Returns "" if no line matches or the
    			// file cannot be opened.
    			if(text.toLowerCase().contains(appNameTag.toLowerCase())){
    				int index = text.indexOf("=");
    				title = text.substring(index+1).trim();
    				break;	    				
    			}
    		}
    	}catch(FileNotFoundException fe){
    		fe.printStackTrace();
    		IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", fe.getMessage(), fe);
			logger.log(status);
    	}   	
    	return title;
    }
    
    private boolean isCookBookTitleAvailableInWindowsIniFile(String newTitle){
    	String windowsDir = System.getenv("WINDIR");

    	File f = new File(windowsDir);
    	
    	boolean available = false;	    	
    	if(f.exists()){
        	File[] files = f.listFiles();
    	
        	for(File file : files){
        		if(file.getName().equalsIgnoreCase(COOKNINI)){
        			try{
	        			Scanner s = new Scanner(file);
	        			s.useDelimiter("[\n]");
	        			while(s.hasNext()){
	        				String text = s.next();
	        				// Any line containing "APP" in any case is split at its first '='.
	        				// "App42=Italian Classics" yields "Italian Classics", which is
	        				// compared ignoring case.
	        				if(text.toUpperCase().contains("APP")){
	        					 int index = text.indexOf("=");
	        					 String title = text.substring(index+1).trim();
	        					 if(title.equalsIgnoreCase(newTitle)){
	        						 available = true;
	        						 break;
	        					 }	        					
	        				}
	        			}
        			} catch(FileNotFoundException e){
        				e.printStackTrace();
        				IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
    					logger.log(status);
    				}        			
        		}     		            			
        	} 
    	}			
		return available;    		
    }
    
    private void promptUserForImport(final String newTitle){
		Display display = PlatformUI.getWorkbench().getDisplay();		
        // syncExec runs the dialog on the display thread, as SWT widgets require, and blocks this
        // timer thread until the user answers.
        display.syncExec(new Runnable() {
		public void run() {
			MessageBox msgBox = new MessageBox(shell, SWT.YES|SWT.NO);
			msgBox.setText("Import Data?");
			msgBox.setMessage("Would you like to add the " + newTitle + " recipes to your recipe database now?");
			
			int value = msgBox.open();
			if(value == SWT.YES){
				//get the import.dvo file and import it
				File file = new File(FileLocations.WORKSPACE_FOLDER_PATH + "import.dvo");
				// If import.dvo is absent, nothing is imported and the Windows ini is left
				// unchanged, so the same title can be offered again.
				if(file.exists()){
					ImportDraleviaRecipeUtil.getInstance().performImport(shell, file.getAbsolutePath(), file.getName(), true);
					updateIniFile();
				}
			}
		}});
	}
    
    private void updateIniFile(){
    	String title = "";
    	String prodNumber = "";
    	if(driveName != null && !driveName.isEmpty()){
    		File drive = new File(driveName);
    		File[] files = drive.listFiles();
    		for(File f : files){
    			if(f.getName().equalsIgnoreCase(INIFILE)){
    				try{
    		    		Scanner s = new Scanner(f);
    		    		s.useDelimiter("[\n]");
    		    			    		
    		    		String appNameTag = "App Name";
    		    		String prodNumTag = "Product Number";
    		    		
    		    		// Unlike getCookBookTitle, this scans the whole file, so the last matching
    		    		// line wins for each tag.
    		    		while(s.hasNext()){
    		    			String text = s.next();
    		    			if(text.toLowerCase().contains(appNameTag.toLowerCase())){
    		    				int titleIndex = text.indexOf("=");
    		    				title = text.substring(titleIndex+1).trim();
    		    			}
    		    			if(text.toLowerCase().contains(prodNumTag.toLowerCase())){
    		    				int prodIndex = text.indexOf("=");
    		    				prodNumber = text.substring(prodIndex+1).trim();
    		    			}
    		    		}
    		    	}catch(FileNotFoundException fe){
    		    		fe.printStackTrace();
    		    		IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", fe.getMessage(), fe);
    					logger.log(status);
    		    	}
    			}
    		}
    	}
    		
    	// With product number "42" and title "Italian Classics" this builds "App42=Italian
    	// Classics". If neither tag is found, it builds "App=".
    	StringBuffer appName = new StringBuffer();
		appName.append("App");
		appName.append(prodNumber);
		appName.append("=");
		appName.append(title);
		
		if(appName != null && appName.length() > 0){
			// The leading separator puts the entry on its own line even when the file does not end
			// with a newline.
			String dataLine = System.getProperty("line.separator") + appName.toString();
			// Windows looks up environment variable names without regard to case, so this resolves
			// the same directory as "WINDIR".
			String windowsDir = System.getenv("windir");
			File outFile = new File(windowsDir + File.separator + "Cook'n99.ini");
			try{
				// Opened in append mode, so existing entries are kept and the file is created if
				// it is missing. getBytes uses the platform default charset.
				FileOutputStream fos = new FileOutputStream(outFile, true);
				fos.write(dataLine.getBytes());
				fos.close();
			}catch(FileNotFoundException fe){
				fe.printStackTrace();
				IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", fe.getMessage(), fe);
				logger.log(status);
			}catch(IOException ie){
				ie.printStackTrace();
				IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", ie.getMessage(), ie);
				logger.log(status);
			}
		}
    }
}
