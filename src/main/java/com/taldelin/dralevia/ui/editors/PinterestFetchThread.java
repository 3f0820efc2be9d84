/*
 * Fetches the next pin off the UI thread, storing it in the editor's currentPin, then hands off to
 * the success or failure runnable on the UI thread.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.widgets.Display;

class PinterestFetchThread extends Thread {

    PinterestEditor editor;

    private final boolean retry;

    PinterestFetchThread(PinterestEditor pinterestEditor, boolean z) {
        this.editor = pinterestEditor;
        this.retry = z;
    }

    @Override
    public void run() {
        this.editor.currentPin = PinterestEditor.nextPinInBackground(this.editor, true, true, this.retry);
        if (this.editor.currentPin != null) {
            // syncExec blocks this thread until the UI runnable finishes.
            Display.getDefault().syncExec(new PinterestFetchSuccessRunnable(this));
            return;
        }
        Display.getDefault().syncExec(new PinterestFetchFailureRunnable(this));
    }
}
