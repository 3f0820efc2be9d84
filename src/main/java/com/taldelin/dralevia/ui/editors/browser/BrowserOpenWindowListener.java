/*
 * Handles a browser's request to open a new window by opening a fresh cookbook editor in the
 * active workbench page and handing that editor's browser back to SWT as the target. It also
 * records the new editor as the workbench advisor's current editor and sets the advisor's
 * indexRebuilt flag from the URL of the pane that made the request.
 */
package com.taldelin.dralevia.ui.editors.browser;

import com.dralevia.ui.ReusableFormEditorInput;
import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;

import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

final class BrowserOpenWindowListener implements OpenWindowListener {

	private BrowserPane pane;

	BrowserOpenWindowListener(BrowserPane pane) {
		this.pane = pane;
	}
	
	/* opens the new window's content in a new editor */
    public final void open(WindowEvent event) {
		IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();   							
		IWorkbenchPage page = win.getActivePage();

	    ReusableFormEditorInput input = new ReusableFormEditorInput("Cook'n Home");
	    input.lock(true);
	    input.deactivate(false);
	    
	    try {
            AbstractCookBookEditor newEditor = (AbstractCookBookEditor) page.openEditor(input, "com.taldelin.dralevia.ui.AbstractEditor");
            newEditor.showHomePage(null);
            // Setting event.browser makes SWT load the requested page in the new editor's browser
            // rather than in a separate window.
            event.browser = newEditor.getBrowser();
            
            ApplicationWorkbenchAdvisor.currentEditor = newEditor;
            
    		/* no index rebuild for pinterest */
			if (pane.browser.getUrl().toLowerCase().contains("pinterest.com")) {
				ApplicationWorkbenchAdvisor.indexRebuilt = false;
			} else {
				ApplicationWorkbenchAdvisor.indexRebuilt = true;
			}
        } catch (PartInitException e) {
           // If the editor fails to open, event.browser stays unset and neither advisor field is
           // changed.
           e.printStackTrace();
        }		
    }
    
}
