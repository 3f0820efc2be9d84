/*
 * Runs on the UI thread when the load thread found no pin, and closes the editor.
 */
package com.taldelin.dralevia.ui.editors;

class PinterestLoadFailureRunnable implements Runnable {

    private PinterestLoadThread thread;

    PinterestLoadFailureRunnable(PinterestLoadThread pinterestLoadThread) {
        this.thread = pinterestLoadThread;
    }

    @Override
    public void run() {
        this.thread.editor.closeEditor3();
    }
}
