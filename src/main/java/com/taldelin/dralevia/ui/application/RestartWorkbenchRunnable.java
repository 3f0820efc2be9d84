package com.taldelin.dralevia.ui.application;

import org.eclipse.ui.PlatformUI;

/**
 * Restarts the workbench in an eclipse UI runnable.
 */
class RestartWorkbenchRunnable implements Runnable{
    private DataUpgradeRunnable upgradeJob;
    RestartWorkbenchRunnable(DataUpgradeRunnable job){
        upgradeJob = job;
    }
    
    /**
     * Runs on the UI thread through syncExec, once the upgrade has finished successfully.
     */
    public void run()
    {
    	PlatformUI.getWorkbench().restart();
    }
}
