/*
 * Advances the capture editor's progress bar by one step from its current selection.
 */
package com.taldelin.dralevia.ui.editors;

class PinterestProgressRunnable implements Runnable {

    private PinterestEditor editor;

    PinterestProgressRunnable(PinterestEditor pinterestEditor) {
        this.editor = pinterestEditor;
    }

    @Override
    public void run() {
        this.editor.progressBar.setSelection(this.editor.progressBar.getSelection() + 1);
    }
}
