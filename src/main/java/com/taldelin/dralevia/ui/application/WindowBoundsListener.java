/*
 * Holds the shell's size and position fixed while ApplicationWorkbenchAdvisor.currentEditor is the
 * same editor that getActiveEditor2 returns. Outside that state, every resize or move records the
 * shell bounds and maximized state into the window advisor's savedBounds and wasMaximized. Inside
 * it, a qualifying resize or any move restores that saved geometry and clears currentEditor; a
 * resize closes the editor when the shell was maximized and otherwise only when indexRebuilt is
 * set.
 */
package com.taldelin.dralevia.ui.application;

import com.taldelin.dralevia.core.support.PlatformSupport;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Listen for window bounds changing and restores them to the saved bounds.
 */
class WindowBoundsListener extends ControlAdapter
{
    private ApplicationWorkbenchWindowAdvisor advisor;
    private final Shell shell;
    
    WindowBoundsListener(ApplicationWorkbenchWindowAdvisor advisor,
    		final Shell shell)
    {
    	super();
    	this.advisor = advisor;
        this.shell = shell;
    }
    
    @Override
    public void controlResized(ControlEvent event)
    {
        if (ApplicationWorkbenchAdvisor.currentEditor != null
            && ApplicationWorkbenchAdvisor.currentEditor == ApplicationWorkbenchWindowAdvisor.
            getActiveEditor2())
        {

            Rectangle currentBounds = shell.getBounds();

            // Both differences are taken as absolute values, so shrinking and growing count alike;
            // for example, a saved size of 800x600 and a current size of 798x600 give chngWidth 2
            // and changeHeight 0.
            int changeHeight = (currentBounds.height - advisor.savedBounds.height);
            changeHeight = changeHeight < 0
                ? -changeHeight
                : changeHeight;
            
            int chngWidth = (currentBounds.width - advisor.savedBounds.width);

            chngWidth = chngWidth < 0
                ? -chngWidth
                : chngWidth;

            //on the Mac a width change of one pixel is ignored.
            if (PlatformSupport.isMac() == true)
            {
                if (changeHeight != 0 || chngWidth > 1)
                {
                }
                else
                    return;
            }
            else
            {
                // On other platforms any nonzero difference counts, so a width change from 800 to
                // 801 already restores the saved bounds.
                if (changeHeight != 0 || chngWidth > 0)
                {
                }
                else
                    return;
            }
            if (advisor.wasMaximized)
            {
                if (ApplicationWorkbenchAdvisor.currentEditor != null)
                {
                    IWorkbenchPage page = PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow().getActivePage();
                    // The true argument asks the page to save the editor before closing it.
                    boolean closed = page.closeEditor(
                        ApplicationWorkbenchAdvisor.currentEditor, true);
                    ApplicationWorkbenchAdvisor.currentEditor = null;
                }
                shell.setMaximized(true);
            }
            else
            {
                if (ApplicationWorkbenchAdvisor.currentEditor != null){                
                    if (ApplicationWorkbenchAdvisor.indexRebuilt){
                    IWorkbenchPage page = PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow().getActivePage();
                    boolean closed = page.closeEditor(
                        ApplicationWorkbenchAdvisor.currentEditor, true);}
                    ApplicationWorkbenchAdvisor.currentEditor = null;
                }
                shell.setBounds(advisor.savedBounds);

            }

            // Both branches above have already cleared currentEditor, so this test only chooses
            // whether to return early, and the method ends straight after it either way.
            if (changeHeight > 10 || chngWidth > 10)
            {

            } else{
                ApplicationWorkbenchAdvisor.currentEditor = null;
                return;
            }

        } else
        {
            // Outside the guarded state each resize keeps savedBounds and wasMaximized current, so
            // a later restore goes back to the geometry seen just before the editor matched.
            advisor.savedBounds = shell.getBounds();
            advisor.wasMaximized = shell.getMaximized();
        }
    }

    @Override
    public void controlMoved(ControlEvent event)
    {
        if (ApplicationWorkbenchAdvisor.currentEditor != null
            && ApplicationWorkbenchAdvisor.currentEditor == ApplicationWorkbenchWindowAdvisor.
            getActiveEditor2())
        {

            // Unlike a resize, any move restores the saved geometry, with no size threshold.
            if (advisor.wasMaximized)
            {
                shell.setMaximized(true);
            }
            else
                shell.setBounds(advisor.savedBounds);

            if (ApplicationWorkbenchAdvisor.currentEditor != null)
            {
                // Here the editor is closed only when indexRebuilt is set, whether or not the
                // shell was maximized; currentEditor is cleared either way.
                if (ApplicationWorkbenchAdvisor.indexRebuilt){
                IWorkbenchPage page = PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow().getActivePage();

                boolean closed = 
                    page.closeEditor(ApplicationWorkbenchAdvisor.currentEditor, true);}
                ApplicationWorkbenchAdvisor.currentEditor = null;
                return;
            }

        } else
        {
            advisor.savedBounds = shell.getBounds();
            advisor.wasMaximized = shell.getMaximized();
        }
    }
}
