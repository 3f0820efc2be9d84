/*
 * Runs on the UI thread once the load thread has a pin: shows the one-based counter, re-lays out
 * the label's parent and loads the pin's link in the editor.
 */
package com.taldelin.dralevia.ui.editors;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

class PinterestLoadSuccessRunnable implements Runnable {

    private PinterestLoadThread thread;

    PinterestLoadSuccessRunnable(PinterestLoadThread pinterestLoadThread) {
        this.thread = pinterestLoadThread;
    }

    @Override
    public void run() {
        this.thread.editor.statusLabel.setText(MessageFormat.format(this.thread.editor.progressFormat, Integer.valueOf(this.thread.editor.pinIndex + 1), Integer.valueOf(this.thread.editor.pins.size())));
        this.thread.editor.statusLabel.setLayoutData(new GridData(SWT.CENTER, SWT.NONE, true, false));
        this.thread.editor.statusLabel.getParent().layout(true);
        // Unlike the fetch success path, no running page load is stopped first.
        PinterestEditor.loadUrl(this.thread.editor, this.thread.editor.currentPin.getLink());
    }
}
