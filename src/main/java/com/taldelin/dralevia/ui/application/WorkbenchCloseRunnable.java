/*
 * Closes the given workbench when run, but only while the given display is not yet disposed, so
 * running it after the display is gone does nothing.
 */
package com.taldelin.dralevia.ui.application;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;

class WorkbenchCloseRunnable implements Runnable{
    private DraleviaRecipeOrganizerApplication application;
    private final Display display;
    private final IWorkbench workbench;
    
    WorkbenchCloseRunnable(DraleviaRecipeOrganizerApplication application,
        Display display, IWorkbench workbench){
        this.application = application;
        this.display = display;
        this.workbench = workbench;
    }
    
    public void run()
    {
        if (!display.isDisposed())
            workbench.close();
    }

}
