package com.dralevia.ui;

import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.WindowEvent;

/**
 * Answers a request for a new browser window by handing back the dialog's own browser, so pop-up
 * pages load inside the login dialog rather than in a separate window.
 */
class PinterestOpenWindowListener implements OpenWindowListener {

    private PinterestLoginDialog dialog = null;
    
    /**
     * Constructor
     * 
     * @param dialog
     */
    PinterestOpenWindowListener(PinterestLoginDialog dialog) {
        this.dialog = dialog;
    }

    public void open(WindowEvent event) {
        event.browser = dialog.browser;
    }
}
