/*
 * Runs as a timer task that picks up a disc path from a marker file named newcd in the workspace
 * folder and looks for cdinfo.ini in that directory. It reads the App Name value from that file
 * and checks whether the name already appears in an ini file in the Windows directory. Only when
 * the name is not found does it queue ImportDataPrompt on the SWT display thread, and that prompt
 * reads this task's shell and cdPath fields. The marker is deleted once read, so each marker leads
 * to at most one check.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Scanner;
import java.util.TimerTask;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class CdInfoImportTask extends TimerTask
{
	private String workingDir = System.getProperty("user.dir");

	/**
	 * Assigned at the start of every run before any prompt is queued; ImportDataPrompt reads it
	 * back to rescan the same directory.
	 */
	String cdPath = "";
	
	Shell shell = null;
	/**
	 * Shared with ImportDataPrompt for error reporting; it is set when the class loads, so the
	 * plugin's default activator instance must exist by then.
	 */
	static ILog log = PluginActivator.getDefault().getLog();

	public CdInfoImportTask(Shell shell)
	{
		this.shell  = shell;
	}
	/* (non-Javadoc)
	 * @see java.util.TimerTask#run()
	 */
	@Override
	public void run() 
	{
		// An empty string comes back both when there is no marker and when the marker is empty,
		// and either case stops the run here.
		this.cdPath = readNewCdCode();
		
		if ( this.cdPath == null || this.cdPath.isEmpty() )
		{
			return;
		}

		File cdir = new File(this.cdPath);

		// listFiles gives null when the path is not a directory or cannot be read, so the run ends
		// quietly.
		File[] files = cdir.listFiles();
		if ( files == null )
		{
			return;
		}
		for (File f : files)
		{
			// Only the first file named cdinfo.ini, in any letter case, is handled, and the method
			// returns after it whether or not a prompt was shown.
			if ( f.getName().equalsIgnoreCase("cdinfo.ini") )
			{
				String appName = readAppName(f);
				
				if ( !isAppRegistered(appName) )
				{
					Display display = PlatformUI.getWorkbench().getDisplay();
					// syncExec blocks this timer thread until the prompt's run finishes on the UI
					// thread, where the MessageBox has to be opened.
					display.syncExec( new ImportDataPrompt(this, appName) );
				}
				return;
			}
		}
	}

	/**
	 * Reads the CD path from the "newcd" marker file in the workspace and deletes the marker.
	 */
	private static String readNewCdCode()
	{
		String cdcode = "";
		// No separator is inserted, so WORKSPACE_FOLDER_PATH must already end with one for newcd
		// to be found inside that folder.
		File f = new File(new StringBuilder(String.valueOf(FileLocations.WORKSPACE_FOLDER_PATH)).append("newcd").toString());
		if ( f.exists() )
		{
			FileReader r = null;
			try 
			{
				r = new FileReader(f);
	
				// At most the first three characters are read and then trimmed. A read of -1 means
				// the file was empty, which leaves the empty default.
				char[] cc = new char[3];
				if ( r.read(cc) != -1 )
				{
					cdcode = new String(cc).trim();
				}
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				
				IStatus stat = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
				log.log(stat);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				
				IStatus stat = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
				log.log(stat);
			}
			finally
			{
				try 
				{
					if ( r != null )
					{
						r.close();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();	
					
					IStatus stat = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
					log.log(stat);
				}
			}
			
			// Deleted even when reading failed, so a bad marker is not retried on the next tick.
			f.delete();
		}
		return cdcode;
	}

	/**
	 * Returns the value of the first "App Name" entry in the given ini file.
	 */
	private static String readAppName(File f) 
	{
		String appName = "";
		try 
		{
			Scanner s = new Scanner(f);
			
			// Splitting on newline alone leaves a trailing carriage return on CRLF lines, and the
			// trim of the value removes it.
			s.useDelimiter("[\n]");
			String lookFor = "App Name";
			
			while ( s.hasNext() )
			{
				String line = s.next();
				// Matching ignores case and accepts "app name" anywhere in the line. The value is
				// everything after the first '='; with no '=' indexOf gives -1, so the whole line
				// is taken.
				if ( line.toLowerCase().contains(lookFor.toLowerCase()) )
				{
					appName = line.substring(line.indexOf("=")+1).trim();
					break;
				}
			}
		} 
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			
			IStatus stat = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
			log.log(stat);
		}
		
		return appName;
	}

	/**
	 * Returns true when any line of that ini file that contains APP in any case has a value after
	 * '=' equal to appName, ignoring case. For example, a line App42=Holiday matches the name
	 * holiday. When the directory or file is missing, the result is false.
	 */
	static private boolean isAppRegistered(String appName)
	{
		boolean applicationIsRegistered = false;
		
		String regPath = System.getenv("WINDIR");
		
		File rdir = new File(regPath);
		if ( rdir.exists() )
		{
			File[] rfiles = rdir.listFiles();
			for (File rf : rfiles)
			{
				if ( rf.getName().equalsIgnoreCase("Cook'n99.ini") )
				{
					try 
					{
						Scanner rs = new Scanner(rf);
						
						rs.useDelimiter("[\n]");
						
						while ( !applicationIsRegistered && rs.hasNext() )
						{
							String line = rs.next();
							if ( line.toUpperCase().contains("APP") )
							{
								String ap = line.substring(line.indexOf("=")+1).trim();
								if ( ap.equalsIgnoreCase(appName) )
								{
									applicationIsRegistered = true;
									break;
								}
							}
						}
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
						
						IStatus stat = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
						log.log(stat);
					}
				}
			}
		}
		
		return applicationIsRegistered;
	}
}
