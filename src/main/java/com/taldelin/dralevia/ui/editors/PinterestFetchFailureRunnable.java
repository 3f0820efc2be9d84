/*
 * Runs on the UI thread when no next pin could be fetched: cancels the capture, closes the editor,
 * then cancels its timer.
 */
package com.taldelin.dralevia.ui.editors;

class PinterestFetchFailureRunnable implements Runnable {

    private PinterestFetchThread thread;

    PinterestFetchFailureRunnable(PinterestFetchThread pinterestFetchThread) {
        this.thread = pinterestFetchThread;
    }

    @Override
    public void run() {
        PinterestEditor.cancelCapture(this.thread.editor);
        this.thread.editor.closeEditor3();
        this.thread.editor.cancelTimer();
    }
}
