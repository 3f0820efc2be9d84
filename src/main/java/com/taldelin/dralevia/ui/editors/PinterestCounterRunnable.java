/*
 * Refreshes the capture editor's status label with a one-based pin counter and re-lays out its
 * parent so the new text fits.
 */
package com.taldelin.dralevia.ui.editors;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

class PinterestCounterRunnable implements Runnable {

    private PinterestEditor editor;

    PinterestCounterRunnable(PinterestEditor pinterestEditor) {
        this.editor = pinterestEditor;
    }

    @Override
    public void run() {
        // For pinIndex 0 and 12 pins, the format receives 1 and 12.
        this.editor.statusLabel.setText(MessageFormat.format(this.editor.progressFormat, Integer.valueOf(this.editor.pinIndex + 1), Integer.valueOf(this.editor.pins.size())));
        this.editor.statusLabel.setLayoutData(new GridData(SWT.CENTER, SWT.NONE, true, false));
        this.editor.statusLabel.getParent().layout(true);
    }
}
