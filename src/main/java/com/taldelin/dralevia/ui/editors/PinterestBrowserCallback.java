/*
 * Callback for the login dialog's save function: on close it shuts the dialog if its shell still
 * exists, then loads the current pin's link in the editor; completion does nothing.
 */
package com.taldelin.dralevia.ui.editors;

import com.dralevia.ui.PinterestLoginDialog;
import com.taldelin.dralevia.ui.callback.DialogCallback;

class PinterestBrowserCallback implements DialogCallback {

    private PinterestEditor editor;

    private PinterestLoginDialog dialog = null;

    PinterestBrowserCallback(PinterestEditor pinterestEditor, PinterestLoginDialog pinterestLoginDialog) {
        this.editor = pinterestEditor;
        this.dialog = pinterestLoginDialog;
    }

    @Override
    public final void close() {
        // The disposal check skips closing a dialog whose shell is already gone.
        if (this.dialog != null && !this.dialog.getShell().isDisposed()) {
            this.dialog.close();
        }
        PinterestEditor.loadUrl(this.editor, this.editor.currentPin.getLink());
    }

    @Override
    public final void onCompleted() {
    }
}
