/*
 * Registers a page-callable back function whose call only queues a task on the SWT display; that
 * task later asks the toolbar controller to navigate back from this editor part's site.
 */
package com.taldelin.dralevia.ui.webux.browser;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;

/**
 * Kitchen State Navigation via Web Page.
 */
public final class BackFunction extends BrowserFunction {
	
	// editor part ref
	IEditorPart editorPart = null;
	
    public BackFunction(final Browser browser, IEditorPart editorPart) {
        super(browser, "_kvback");
        this.editorPart = editorPart;
    }

    @Override
    public final Object function(final Object[] args) {
    	  // asyncExec returns without waiting, so the page gets null before the navigation runs.
    	  Display.getDefault().asyncExec(
    	      new BackFunctionTask(this)
    	  );

        return null;
    }
    
}
