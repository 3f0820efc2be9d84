/*
 * Captures the recipe at the current pin's link off the UI thread, advances progress, then moves
 * on to the next pin, passing whether the capture failed.
 */
package com.taldelin.dralevia.ui.editors;

class PinterestLinkThread extends Thread {

    private PinterestLocationListener listener;

    PinterestLinkThread(PinterestLocationListener pinterestLocationListener) {
        this.listener = pinterestLocationListener;
    }

    @Override
    public void run() {
        boolean captured = this.listener.editor.captureRecipe(this.listener.editor.currentPin);
        this.listener.editor.advanceProgress();
        PinterestEditor.captureNextPin(this.listener.editor, !captured);
    }
}
