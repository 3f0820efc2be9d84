/*
 * Records the current pin as a problem when reloading was forced, when the page text holds a
 * not-found marker, or when the browser sits on an address containing /r/pin; with no current pin
 * it does nothing.
 */
package com.taldelin.dralevia.ui.editors;

class PinterestRetryRunnable implements Runnable {

    private PinterestEditor editor;

    private final boolean forceReload;

    PinterestRetryRunnable(PinterestEditor pinterestEditor, boolean z) {
        this.editor = pinterestEditor;
        this.forceReload = z;
    }

    @Override
    public void run() {
        if (this.editor.currentPin == null) {
            return;
        }
        if (this.forceReload) {
            PinterestEditor.recordProblemPin(this.editor, this.editor.currentPin);
        }
        // A null page text skips straight to the address check.
        String text = this.editor.browser.getText();
        if (text != null && text.contains("Pinterest - 404")) {
            PinterestEditor.recordProblemPin(this.editor, this.editor.currentPin);
        } else if (this.editor.browser.getUrl() != null && this.editor.browser.getUrl().contains("/r/pin")) {
            PinterestEditor.recordProblemPin(this.editor, this.editor.currentPin);
        }
    }
}
