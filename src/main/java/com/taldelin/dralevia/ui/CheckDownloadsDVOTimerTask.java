/*
 * Sweeps the workspace's Download folder once, moves recognised files up into the workspace
 * folder, and then launches or imports them. Files ending in .dvo or .exe are copied up. A .zip is
 * copied up as .dvo unless it holds a theme-export entry, in which case it becomes .thm instead.
 * Only files whose copied paths were recorded are then run or imported, with each import done on
 * the SWT UI thread. The task cancels itself and its timer when it finishes, whatever it found.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support.FileLocations;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class CheckDownloadsDVOTimerTask extends TimerTask {
	Shell shell = null;
	/**
	 * Shared by every instance; it records each IOException as an error status for this plugin.
	 */
	private static ILog logger = PluginActivator.getDefault().getLog();
	Timer timer = null;
	/**
	 * Counts finished .dvo imports. The UI-thread runnable reads it to show the intro message on
	 * the first import and to pass show=true on the one whose index equals total - 1.
	 */
	private int counter = 0;
	private int total = 0;
	/**
	 * Set on the UI thread by the import and read afterwards on the timer thread; syncExec returns
	 * only after the runnable ends, so the read sees the new value.
	 */
	private boolean newFormat = false;
	
	public CheckDownloadsDVOTimerTask(Shell shell,Timer timer){
		this.shell = shell;
		this.timer = timer;
	}
	
	@Override
	public void run() {
		// Locking on this keeps overlapping run calls on one instance from mixing their counter
		// and total.
		synchronized(this){
			counter = 0;
			File f = new File(FileLocations.WORKSPACE_FOLDER_PATH + "Download");
			if(f.exists()){
		    	boolean importDvo = false;
				List<String> fileNames = new ArrayList<String>();
				// The workspace folder, which is where every recognised file is copied.
				File parentDirectory = f.getParentFile();
				
		    	File[] files = f.listFiles();
		    	for(File file : files){
		    		try{
		    			// The suffix test is on the lower-cased name, so names such as MENU.DVO
		    			// also match.
		    			if(file.getName().toLowerCase().endsWith(".dvo")){//copy to the workspace and delete the old one
							importDvo = true;
							String toFile = parentDirectory.getAbsolutePath() + File.separator + file.getName();
							FileUtil.fileCopy(file.getAbsolutePath(), toFile);
							fileNames.add(toFile);
							//delete the old file
							file.delete();
						} else if(file.getName().toLowerCase().endsWith(".zip")){//copy to the workspace as dvo
							if(isValidDVOFile(file)){
								importDvo = true;
								String name = file.getName();
								// Swaps the four-character suffix, so menu.zip is copied up as
								// menu.dvo.
								name = name.substring(0, name.length() - 4) + ".dvo";
								String toFile = parentDirectory.getAbsolutePath() + File.separator + name;
								FileUtil.fileCopy(file.getAbsolutePath(), toFile);
								fileNames.add(toFile);
								//delete the old file
								file.delete();
							} else {
								String name = file.getAbsolutePath();
								// Builds the same name beside the original in the Download folder,
								// so menu.zip there becomes menu.thm.
								name = name.substring(0, name.length() - 4) + ".thm";
								file.renameTo(new File(name));
								//delete the old file
								file.delete();
							}
						} else if(file.getName().toLowerCase().endsWith(".exe")){
							importDvo = true;
							String toFile = parentDirectory.getAbsolutePath() + File.separator + file.getName();
							FileUtil.fileCopy(file.getAbsolutePath(), toFile);
							fileNames.add(toFile);
							//delete the old file
							file.delete();
						}	else if(file.getName().toLowerCase().endsWith(".thm")){

						}
					} catch(IOException e){
						e.printStackTrace();
						IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
						logger.log(status);
					}
		    	}// end for
		    	
		    	if(importDvo){
					//go to the recipe import
				    //get the files from the WS
					files = parentDirectory.listFiles();
					counter = 0;
					total = fileNames.size();
					for(File file : files){
						if(fileNames.contains(file.getAbsolutePath())){
							if(file.getName().toLowerCase().endsWith(".exe")){
								try {
									// Passing the path as a one-element array keeps a path with
									// spaces from being split into arguments.
									Runtime.getRuntime().exec(new String[] { file.getAbsolutePath() });
								} catch (IOException e) {
									e.printStackTrace();
									IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
									logger.log(status);
								}
							} else if(file.getName().toLowerCase().endsWith(".dvo")){
								Display display = PlatformUI.getWorkbench().getDisplay();		
						        // Blocks this timer thread until the import dialog work on the UI
						        // thread is done, so imports run one at a time.
						        display.syncExec(new Runnable() {
								public void run() {
									if(counter == 0){
										MessageBoxHelper.getInstance().displayMessageBox("New Files!", "New files were found in the DOWNLOAD folder. \n\n" +
												"Cook'n will move them to \"" +  FileLocations.WORKSPACE_FOLDER_PATH + "\" and import them now.", 
												PluginActivator.getDefault().getImage("app"));
									}
									boolean show = false;
									if(counter == (total -1)){
										show = true;
									}
									newFormat = ImportDraleviaRecipeUtil.getInstance().performImport(shell, file.getAbsolutePath(), file.getName(), show);
							}});
								// When the import reports the file is not in the new format, the
								// next file waits 20 seconds.
								if(!newFormat){
									try {
										Thread.sleep(20000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								counter ++;
							}
						}
					}
				}
			} else {	//create the folder if it doesn't exist
				f.mkdir();
			}
			// Cancelling both the task and its timer makes this a single sweep.
			cancel();
			timer.cancel();
		}
	}
	
	/**
	 * Returns false only when some entry name contains temp_themes_export.dsv, in any case. If the
	 * file cannot be opened or read, the result stays true.
	 */
	private boolean isValidDVOFile(File file){
		boolean valid = true;
		ZipInputStream zipIn = null;
		try{
			zipIn = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
			ZipEntry entry = null;
			while((entry = zipIn.getNextEntry()) != null){
				if(entry.getName().toLowerCase().contains("temp_themes_export.dsv")){
					valid = false;
					break;
				}
			}
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		} finally {
			if(zipIn != null){
				try{
					zipIn.close();
				} catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		return valid;
	}
	
	/**
	 * Adds each listed file as an entry named by the text after its last '/', copying it in
	 * 1000-byte chunks. A file that fails is logged and skipped, and the monitor still advances
	 * one unit for it.
	 */
	private ZipOutputStream zipContents(ZipOutputStream out, List<String> fileNames, IProgressMonitor monitor) {
		BufferedInputStream in = null;
		byte[] data = new byte[1000];
		monitor.beginTask("Import Data", fileNames.size());
		for(String file : fileNames){
			int count;
			try{
				in = new BufferedInputStream(new FileInputStream(file), 1000);
				ZipEntry zipEntry = new ZipEntry(file.substring(file.lastIndexOf("/")+1, file.length()));//entry name is the file name
				out.putNextEntry(zipEntry);
				while((count = in.read(data, 0, 1000)) != -1){
					out.write(data, 0, count);
				}
				out.closeEntry();
				in.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
				logger.log(status);
			} catch (IOException e) {
				e.printStackTrace();
				IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
				logger.log(status);
			}
			monitor.worked(1);
		}
		return out;
	}
}
