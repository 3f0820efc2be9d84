/*
 * Shuts the embedded database down by writing a one-statement SQL file and running it through
 * SqlTool against data/dvodb. It chooses the compacting form when the advisor's dbShutdownNeeded
 * flag is set (DatastoreMigrationRunnable sets it after a migration), when at least 20 recipes
 * were deleted, or when the editor count exceeds 20, and the plain form otherwise. SqlTool and IO
 * errors are printed, and the monitor is still finished afterwards.
 */
package com.taldelin.dralevia.ui.application;

import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.hsqldb.util.SqlTool;
import org.hsqldb.util.SqlTool.SqlToolException;

/**
 * Used to create an appropriate SHUTDOWN SQL query depending on whether the
 * database needs a compact.
 * 
 */
class DatabaseShutdownRunnable implements IRunnableWithProgress
{
    private ApplicationWorkbenchAdvisor advisor;
    
    DatabaseShutdownRunnable(ApplicationWorkbenchAdvisor advisor)
    {
        this.advisor = advisor;
    }

    public void run(final IProgressMonitor monitor)
    {
        monitor.beginTask("Closing Database...", IProgressMonitor.UNKNOWN);

        try
        {
            File shutdownFile = FileSupport.getDataFile("shutdown.sql");
            
            // Any old shutdown.sql is deleted so that the statement is regenerated for this run;
            // if deletion fails the file still exists, the write is skipped, and the previous
            // file's statement is executed.
            boolean delReturn = shutdownFile.delete();
            if (!shutdownFile.exists())
            {
                delReturn = shutdownFile.createNewFile();

                FileWriter writer = new FileWriter(shutdownFile);
                RecipeService recserv = ServiceFactory.getInstance()
                    .getRecipeService();

                if (this.advisor.dbShutdownNeeded)
                {
                    // Shutdown is requested twice, by this statement and by shutdown=true in the
                    // URL; the script's statement decides whether compaction happens.
                    writer.write("shutdown compact;");
                    monitor.setTaskName("Compacting Database...");
                } else
                {

                    // Example: 20 deleted recipes select compact, but an editor count of 20 alone
                    // does not, because the editor test is strictly greater.
                    if (recserv.getNumberOfRecipesDeleted() >= 20
                        || ApplicationWorkbenchAdvisor.getEditorCount(advisor) > 20)
                    {
                        writer.write("shutdown compact;");
                        monitor.setTaskName("Compacting Database...");
                    } else
                    {
                        writer.write("shutdown;");

                    }
                }

                writer.close();
            }
            monitor.worked(1);
            monitor.worked(1);
            System.out.println("Shutdown started: " + System.currentTimeMillis());
            SqlTool.objectMain(new String[] {
                "--inlineRc",
                "URL=jdbc:hsqldb:file:"
                    + FileLocations.WORKSPACE_FOLDER_PATH
                    + "data/dvodb" + ";shutdown=true"
                    + ",USER=" + "sa" + ",password=" + "",
                shutdownFile.getAbsolutePath(), });
            System.out.println("Shutdown completed: " + System.currentTimeMillis());
        } catch (SqlToolException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        
        // Runs after success or after a caught SqlTool or IO failure, so the monitor is finished
        // either way.
        monitor.worked(1);
        monitor.done();
    }
}
