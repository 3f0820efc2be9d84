package com.taldelin.dralevia.ui.application;

import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;
import com.dralevia.ui.AppFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.hsqldb.util.SqlTool;
import org.hsqldb.util.SqlTool.SqlToolException;

/**
 * Upgrades the data by executing the c8_ddl.sql script on the embedded DB using
 * the SQLTool class.
 */
class DataUpgradeRunnable implements IRunnableWithProgress
{
	ApplicationWorkbenchAdvisor advisor;
    private final File backupFile;
    
    DataUpgradeRunnable(ApplicationWorkbenchAdvisor advisor,	File backupFile){
    	this.advisor = advisor;
        this.backupFile = backupFile;
    }

    public void run(final IProgressMonitor monitor)
    {
        try
        {
            // The total work is unknown (-1), so the worked() calls below only pulse the progress
            // bar and set no fraction.
            monitor.beginTask("Backup Themes", -1);
            monitor.worked(1);
        
            //backup the themes and styles for the user.
            ApplicationWorkbenchAdvisor.backupThemes(advisor);
            
            monitor.worked(2);
    
            File log = new File(FileLocations.WORKSPACE_FOLDER_PATH
                    + FileLocations.UPGRADE_LOG_FILE);
            // The log is always recreated empty, so a failure notice shows only this run's errors.
            if (!log.exists())
            {
                log.createNewFile();
            } else
            {
                log.delete();
                log.createNewFile();
            }
    
            monitor.setTaskName("Upgrading Data");
            // From here on, stderr goes to the upgrade log, which is where the failure notice
            // later reads its text from.
            System.setErr(new PrintStream(log));
            // The user is sa with an empty password; shutdown=true closes the database when
            // SqlTool's connection ends.
            String urlStr = "URL=jdbc:hsqldb:file:"
                    + FileLocations.WORKSPACE_FOLDER_PATH_FORWARDSLASH
                    + "dvodb;shutdown=true" + ",USER=" + "sa" + ",password=" + "";
    
            // Media is removed before the script runs, and moveFilesToWorkspace later copies it
            // back into the workspace.
            File mediaFile = FileSupport.getMediaFile();
            if (mediaFile.exists())
                AppFileUtils.deleteRecursively(mediaFile);
    
            //execute the schema upgrade script.
            String fileName = FileSupport.getWorkspaceFileName("c8_ddl.sql");
            // SqlTool reads the connection from the inline rc string and runs the script file; a
            // script error surfaces as SqlToolException.
            SqlTool.objectMain(new String[] {
                    "--inlineRc", urlStr, fileName });
    
            //move media and backup files to workspace.
            ApplicationWorkbenchAdvisor.moveFilesToWorkspace(advisor, true);
    
            this.backupFile.delete();
            // The backup file was deleted just above, and this choice is set only once the script
            // has succeeded.
            ApplicationWorkbenchAdvisor.backupChoice = 1;
    
            //set the flag for restarting workbench once the upgrade is done.
            ApplicationWorkbenchAdvisor.restartPending = true;
            // the upgraded workspace dvodb is moved into data/ at shutdown (postShutdown)
            advisor.databaseNeedsRepack = true;
            
            ApplicationWorkbenchAdvisor.runDatabaseUpgrade(advisor, monitor);
            monitor.done();
            
            //we need to restart the workbench when the upgrade is done.
            Display.getDefault().syncExec(
                new RestartWorkbenchRunnable(this));
        } catch (SqlToolException ste)
        {
        	//when the upgrade fails, we show the log with the error message
            Display.getDefault().syncExec(
                new UpgradeFailureRunnable(this));
            // The notice has already been shown from the upgrade log, and stderr is then switched
            // to the error log for later output.
            ste.printStackTrace();
            File errorOut = new File(FileLocations.WORKSPACE_FOLDER_PATH
                + FileLocations.UPGRADE_ERR_LOG_FILE);
            try
            {
                if (!errorOut.exists())
                    errorOut.createNewFile();
                System.setErr(new PrintStream(errorOut));                
            } catch (FileNotFoundException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            }

        } catch (FileNotFoundException e)
        {
            // Failures while creating the log land here, with no notice and no restart.
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

}
