/*
 * Imports cookbook data that arrives as SQL files in the workspace "Download" folder, running once
 * and then cancelling itself and its timer. The timer thread first moves each ".sql" file to a
 * unique millisecond-named copy in the same folder. It then opens a forked progress dialog on the
 * UI thread. For each copy, that dialog appends an export script, runs the script into a
 * file-based HSQLDB database under "Download/<name>/", and zips the exported temp files into a
 * ".dvo" archive. The archive is copied to the workspace root and handed to the recipe import on
 * the UI thread.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support.FileLocations;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.hsqldb.util.SqlTool;

public class CheckDownloadsSqlTimerTask extends TimerTask {
	
	Shell shell = null;
	/**
	 * Shared by all instances; every caught failure is logged here as an ERROR status under the
	 * plugin id.
	 */
	private static ILog logger = PluginActivator.getDefault().getLog();
	Timer timer = null;
	public CheckDownloadsSqlTimerTask(Shell shell, Timer timer) {
		this.shell = shell;
		this.timer = timer;
	}

	public void run() {
		// Serializes overlapping calls of run on the same instance, so two passes cannot rename
		// and delete the same download files at once.
		synchronized (this) {
			File f = new File(FileLocations.WORKSPACE_FOLDER_PATH + "Download");
			// A missing Download folder is created instead, and nothing is imported on this pass.
			if (f.exists()) {
				boolean importSql = false;
				final List<String> fileNames = new ArrayList<String>();
				//check for files

				File downloadFolder = f.getParentFile();
				File[] downloadFiles = f.listFiles();
				for (File file : downloadFiles) {
					try {
						// The extension test is case-insensitive, so "Data.SQL" is picked up as
						// well.
						if (file.getName().toLowerCase().endsWith("." + "sql")) {
							importSql = true;
							// Each copy is renamed to the current time in milliseconds, e.g.
							// "1700000000123.sql"; if that name is already taken the number is
							// raised until a free name is found.
							long sqlTime = System.currentTimeMillis();
							String destinationSqltime = sqlTime + ".sql";
							String destinationSqlName = FileLocations.WORKSPACE_FOLDER_PATH  + "Download" + File.separator + destinationSqltime;
							while (new File(destinationSqlName).exists()) {
								destinationSqltime = (++sqlTime) + ".sql";
								destinationSqlName = FileLocations.WORKSPACE_FOLDER_PATH  + "Download" + File.separator + destinationSqltime;
							}
							// The copy is recorded and the original deleted only after the copy
							// succeeds; an IOException leaves the original in place and skips
							// recording it.
							FileUtil.fileCopy(file.getAbsolutePath(), destinationSqlName);
							
							fileNames.add(destinationSqlName);
							file.delete();
							}
						
					} catch (IOException e) {
						e.printStackTrace();
						IStatus status = new Status(Status.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
						logger.log(status);
					}

				}
				
				if (importSql) {
					// The timer thread cannot touch SWT widgets, so the dialog and the import
					// below are driven through this display with syncExec, which blocks until the
					// UI thread has run the work.
					final Display display = PlatformUI.getWorkbench().getDisplay();
					
					final ProgressMonitorDialog dialog = new ImportProgressMonitorDialog(shell);
					final IRunnableWithProgress runnable = new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InterruptedException {
							// Three units per file: one after the script is appended, two after
							// SqlTool finishes; zipContents then restarts the monitor with one
							// unit per zipped file.
							monitor.beginTask("Import Data", 3);

							for (String fileName : fileNames) {
								String destinationSqlName = fileName;
								// Takes the text between the last separator and the last dot, e.g.
								// ".../Download/1700000000123.sql" gives "1700000000123", which
								// names the database folder and the archive.
								String exactFileName = fileName.substring(fileName.lastIndexOf(File.separator) + 1, fileName.lastIndexOf("."));

								FileOutputStream fos = null;
								try {
									// append the export script to the SQL file
									byte[] byteArray = FileUtil.getBytes(new File(destinationSqlName));
									// Opened in append mode, so the export script runs after the
									// downloaded statements when SqlTool executes the whole file.
									fos = new FileOutputStream(destinationSqlName, true);
									fos.write(SQLToolHelper.getExportSxript(exactFileName).getBytes());
								} catch (IOException e) {
									e.printStackTrace();
									IStatus status = new Status(Status.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
									logger.log(status);
								} finally {
									if (fos != null) {
										try {
											fos.close();
										} catch (IOException e) {
											IStatus status = new Status(Status.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
											logger.log(status);
										}
									}
								}
								monitor.worked(1);

								try {
									//temp folder in the \\<currentdb> folder of the workspace
									SqlTool.objectMain(new String[] {
											"--inlineRc",
											"URL=jdbc:hsqldb:file:" + FileLocations.WORKSPACE_FOLDER_PATH +"Download/"+exactFileName+"/"+"data/dvodb;shutdown=true" + ",USER=" + "sa" + ",password=",
											destinationSqlName});
								} catch (SqlTool.SqlToolException e) {
									e.printStackTrace();
									IStatus status = new Status(Status.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
									logger.log(status);
									// A failed SQL run skips zipping and importing for this file,
									// and its millisecond-named copy stays in the Download folder.
									continue;
								}
								monitor.worked(2);

								try {
									String zipPath = FileLocations.WORKSPACE_FOLDER_PATH +"Download/"+exactFileName+"/"+exactFileName+ ".dvo";
									ZipOutputStream out = new ZipOutputStream(
											new BufferedOutputStream(new FileOutputStream(zipPath)));
									List<String> fileToBeZipped = new ArrayList<String>();
									
									fileToBeZipped.add(SQLToolHelper.TEMP_COOKBOOK_DESC); //cookbook description
									fileToBeZipped.add(SQLToolHelper.TEMP_COOKBOOK);//cookbook info
									fileToBeZipped.add(SQLToolHelper.TEMP_CHAPTER); //cookbook chapters
									fileToBeZipped.add(SQLToolHelper.TEMP_RECIPE_DESC);///recipe descriptions
									fileToBeZipped.add(SQLToolHelper.TEMP_RECIPE); //recipes
									fileToBeZipped.add(SQLToolHelper.TEMP_INGREDIENT); //ingred
									fileToBeZipped.add(SQLToolHelper.TEMP_UNIT);//unit
									fileToBeZipped.add(SQLToolHelper.TEMP_FOOD); //food
									fileToBeZipped.add(SQLToolHelper.TEMP_FOOD_BRAND); //foodbrand
									fileToBeZipped.add(SQLToolHelper.TEMP_BRAND); //brand
									fileToBeZipped.add(SQLToolHelper.TEMP_NUTRIENT);//nutrient
									fileToBeZipped.add(SQLToolHelper.TEMP_FOOD_GROUP); //foodgroup
									fileToBeZipped.add(SQLToolHelper.TEMP_UNIT_EQUIVALENT); //equiv
									fileToBeZipped.add(SQLToolHelper.TEMP_MEDIA_USAGE); //meda usage
									fileToBeZipped.add(SQLToolHelper.TEMP_MEDIA); //media
									fileToBeZipped.add(SQLToolHelper.TEMP_THEMES); //themes
									fileToBeZipped.add(SQLToolHelper.TEMP_THEMEFILES); //theme files
								
									// Each listed temp file becomes one flat entry of the archive;
									// files that cannot be read are logged and left out.
									out = zipContents(out, fileToBeZipped, monitor);
									out.flush();
									out.close();

									String time = System.currentTimeMillis() + ".dvo";
									// The archive gets a fresh millisecond name in the workspace
									// root, e.g. "1700000000456.dvo", and that name is passed to
									// the import.
									final String destinationName = FileLocations.WORKSPACE_FOLDER_PATH+time;

									FileUtil.fileCopy(zipPath, destinationName);
									File file = new File(zipPath);
									file.delete();
									
									file = new File(FileLocations.WORKSPACE_FOLDER_PATH +"Download/"+exactFileName);
									// Cleanup happens only after the archive copy succeeds: the
									// zip, the per-file database folder and the SQL copy are
									// removed.
									FileUtil.deleteDirectory(file);
									
									file = new File(fileName);
									file.delete();
									
									final String newFileName = time;
									//show import dialog
									display.syncExec(new Runnable() {
										public void run() {
											ImportDraleviaRecipeUtil.getInstance()
													.performImport(
															shell,
															destinationName,
															newFileName,
															true);
										}

									});

								} catch (FileNotFoundException e) {
									e.printStackTrace();
									IStatus status = new Status(Status.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
									logger.log(status);
								} catch (IOException e) {
									e.printStackTrace();
									IStatus status = new Status(Status.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
									logger.log(status);
								}

							}
						}
					};
					display.syncExec(new Runnable() {
						public void run() {
							try {
								// fork=true runs the runnable outside the UI thread so the dialog
								// can repaint; cancelable=false offers no cancel button.
								dialog.run(true, false, runnable);
							} catch (InvocationTargetException e) {
								e.printStackTrace();
								IStatus status = new Status(Status.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
								logger.log(status);
							} catch (InterruptedException e) {
								e.printStackTrace();
								IStatus status = new Status(Status.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
								logger.log(status);
							}
						}
					});


				}

				
				
			}
			else {
				f.mkdir();
			}

			// Both the task and its timer are cancelled whether or not anything was found, so the
			// check runs only once per timer.
			cancel();
			timer.cancel();
		}
	}



	/**
	 * Copies each named file into its own entry of the given stream and returns the same stream,
	 * still open, for the caller to flush and close.
	 */
	private ZipOutputStream zipContents(ZipOutputStream out, List<String> fileNames, IProgressMonitor monitor) {

		BufferedInputStream in = null;
		byte[] data = new byte[1000];
		monitor.beginTask("Import Data", fileNames.size());
		for (String file : fileNames) {
			try {
				in = new BufferedInputStream(new FileInputStream(file), 1000);
				// The entry name is the text after the last "/", so entries carry no folder path.
				ZipEntry entry = new ZipEntry(file.substring(file.lastIndexOf("/") + 1, file.length()));
				out.putNextEntry(entry);
				int count;
				// Copies in chunks of up to 1000 bytes until read returns -1 at end of file.
				while ((count = in.read(data, 0, 1000)) != -1) {
					out.write(data, 0, count);
				}
				out.closeEntry();
				in.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				IStatus status = new Status(Status.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
				logger.log(status);
			} catch (IOException e) {
				e.printStackTrace();
				IStatus status = new Status(Status.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
				logger.log(status);
			}
			monitor.worked(1);
		}
		return out;
	}


}
