/*
 * Runs on the UI thread and asks whether to add a disc's recipes. On yes, it imports import.dvo
 * from the workspace folder, rereads App Name and Product Number from the disc's cdinfo.ini, and
 * appends an App<product>=<app name> line to the ini file in the Windows directory.
 * CdInfoImportTask.isAppRegistered later matches that line, so a disc recorded this way counts as
 * registered on later runs. Nothing is done when the user answers no or when the import file does
 * not exist.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.support.FileLocations;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Scanner;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;

class ImportDataPrompt implements Runnable 
{
	private CdInfoImportTask importTask;
	private final String appName;

	ImportDataPrompt(CdInfoImportTask cdInfoImportTask, String appName)
	{
		this.importTask = cdInfoImportTask;
		this.appName = appName;
	}
	
	@Override
	public void run() 
	{
		// The shell is the one given to the task that queued this prompt.
		MessageBox mb = new MessageBox(this.importTask.shell, SWT.YES | SWT.NO);
		mb.setText("Import Data?");
		mb.setMessage(new StringBuilder("Would you like to add the ").append(this.appName).append(" recipes to your recipe database now?").toString());
		int rc = mb.open();
		if ( rc == SWT.YES )
		{
			File importFile = new File(new StringBuilder(String.valueOf(FileLocations.WORKSPACE_FOLDER_PATH)).append("import.dvo").toString());
			if ( importFile.exists() )
			{
				CookBookImporter.getInstance().importCookBook(this.importTask.shell, importFile.getAbsolutePath(), true, true);
				String appId = "";
				String productKey = "";
				
				// The disc directory is scanned again through the task's cdPath, so the
				// application name and the product number come from the same cdinfo.ini.
				if ( this.importTask.cdPath != null && !this.importTask.cdPath.isEmpty() )
				{
					File cdir = new File(this.importTask.cdPath);
					File[] files = cdir.listFiles();
					for (File f : files == null ? new File[0] : files)
					{
						if ( f.getName().equalsIgnoreCase("cdinfo.ini") )
						{
							try 
							{
								Scanner cds = new Scanner(f);
								
								cds.useDelimiter("[\n]");
								String appLookFor = "App Name";
								String prodLookFor = "Product Number";
								
								// Unlike readAppName, this loop does not stop at a match, so the
								// last matching line for each key wins.
								while ( cds.hasNext() )
								{
									String line = cds.next();
									if ( line.toLowerCase().contains(appLookFor.toLowerCase()) )
									{
										appId = line.substring(line.indexOf("=")+1).trim();
									}
									if ( line.toLowerCase().contains(prodLookFor.toLowerCase()) )
									{
										productKey = line.substring(line.indexOf("=")+1).trim();
									}
								}
							} 
							catch (FileNotFoundException e)
							{
								e.printStackTrace();
								
								IStatus stat = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
								CdInfoImportTask.log.log(stat);
							}
						}
					}
				}
				
				// For example, Product Number 42 and App Name Holiday give App42=Holiday. A
				// missing key leaves its part empty, as in App=Holiday.
				StringBuffer sb = new StringBuffer();
				sb.append("App");
				sb.append(productKey);
				sb.append("=");
				sb.append(appId);
				
				// Line format: App<product number>=<app name>

				if ( sb.length() > 0 )
				{
					String cdinfoLine = sb.toString();

					// Windows looks up environment variables without regard to case, so this
					// reaches the same directory that isAppRegistered reads through WINDIR.
					String regPath = System.getenv("windir");
					File iniFile = new File(new StringBuilder(String.valueOf(regPath)).append(File.separator).append("Cook'n99.ini").toString());
					
					FileOutputStream fo;
					try 
					{
						// Opened in append mode; a line break is written first, so the entry
						// starts on its own line after any text already in the file.
						fo = new FileOutputStream(iniFile, true);
						fo.write(("\r\n" + cdinfoLine).getBytes());
						fo.close();
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
						
						IStatus stat = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
						CdInfoImportTask.log.log(stat);
					}
					catch (IOException e)
					{
						e.printStackTrace();
						
						IStatus stat = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
						CdInfoImportTask.log.log(stat);
					}
				}
			}
		}
	}
}
