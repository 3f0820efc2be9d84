/*
 * A UI job that SingleInstanceListener schedules for each accepted connection; runInUIThread
 * passes a null event to the window advisor's handleEvent, so that call runs on the display
 * thread.
 */
package com.taldelin.dralevia.ui.application;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.progress.UIJob;

class ReopenAppJob extends UIJob
{
    private SingleInstanceListener listener;    
    private final ApplicationWorkbenchAdvisor advisor;
    
    ReopenAppJob(SingleInstanceListener listener, String name,
    		ApplicationWorkbenchAdvisor advisor)
    {
        super( name );
        this.listener = listener;
        this.advisor = advisor;
    }
    
    public IStatus runInUIThread(IProgressMonitor monitor)
    {
    	advisor.getWindowAdvisor().handleEvent( null );    	
    	return null;
    }
}
