/*
 * Runs the datastore migration on the given monitor unless the advisor reports an empty database.
 * The migration's boolean result is stored in the advisor's dbShutdownNeeded flag, which the
 * shutdown step reads to choose a compacting shutdown. When the flag ends up true, the workspace
 * themesversion.properties file is deleted.
 */
package com.taldelin.dralevia.ui.application;

import com.taldelin.dralevia.core.service.DatastoreMigrationService;
import com.taldelin.dralevia.core.support.FileSupport;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

class DatastoreMigrationRunnable implements IRunnableWithProgress
{
    private ApplicationWorkbenchAdvisor advisor;
    private final DatastoreMigrationService migrationService;

    DatastoreMigrationRunnable(ApplicationWorkbenchAdvisor advisor,
        DatastoreMigrationService tmpDS)
    {
        this.advisor = advisor;
        migrationService = tmpDS;
    }

    public void run(IProgressMonitor monitor)
    {
        advisor.dbShutdownNeeded = (!ApplicationWorkbenchAdvisor.emptyDatabase)
            ? migrationService.performMigration(monitor)
            : false;
        
        if (advisor.dbShutdownNeeded)
        {
            File themeVerFile = FileSupport.getWorkspaceFile("themesversion.properties");
            if (themeVerFile.exists())
                themeVerFile.delete();
        }
    }
}
