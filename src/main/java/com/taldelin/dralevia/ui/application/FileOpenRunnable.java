/*
 * Defers a BackupManager.backup call on the stored path, with both flags false, until something
 * runs this Runnable.
 */
package com.taldelin.dralevia.ui.application;

import com.dralevia.ui.BackupManager;

/**
 * Creates a backup at the given path.
 */
class FileOpenRunnable implements Runnable
{
	private ApplicationWorkbenchAdvisor advisor;
	private final String path;
    
	FileOpenRunnable(ApplicationWorkbenchAdvisor advisor, String path)
    {
		this.advisor = advisor;
        this.path = path;
    }

    public void run()
    {
        BackupManager.getInstance()
            .backup( path, false, false );
    }

}
