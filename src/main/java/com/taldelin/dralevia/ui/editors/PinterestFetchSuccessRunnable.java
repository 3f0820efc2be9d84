/*
 * Runs on the UI thread after a next pin was fetched: updates the one-based counter label, re-lays
 * out its parent, stops the page still loading and loads the new pin's link.
 */
package com.taldelin.dralevia.ui.editors;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

class PinterestFetchSuccessRunnable implements Runnable {

    private PinterestFetchThread thread;

    PinterestFetchSuccessRunnable(PinterestFetchThread pinterestFetchThread) {
        this.thread = pinterestFetchThread;
    }

    @Override
    public void run() {
        this.thread.editor.statusLabel.setText(MessageFormat.format(this.thread.editor.progressFormat, Integer.valueOf(this.thread.editor.pinIndex + 1), Integer.valueOf(this.thread.editor.pins.size())));
        this.thread.editor.statusLabel.setLayoutData(new GridData(SWT.CENTER, SWT.NONE, true, false));
        this.thread.editor.statusLabel.getParent().layout(true);
        // Stopping ends the current page load before the new link is requested.
        this.thread.editor.browser.stop();
        PinterestEditor.loadUrl(this.thread.editor, this.thread.editor.currentPin.getLink());
    }
}
