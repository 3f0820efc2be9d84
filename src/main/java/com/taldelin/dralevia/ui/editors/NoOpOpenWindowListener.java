/*
 * Answers a browser's request for a new window without touching the event.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.WindowEvent;

class NoOpOpenWindowListener implements OpenWindowListener {
    @Override
    public void open(WindowEvent event) {
    }
}
