/*
 * Lets the Pinterest login dialog be closed through the DialogCallback interface. close acts only
 * when a dialog is held and its shell is not yet disposed, so repeated calls, or calls after the
 * window is already gone, do nothing.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.callback.DialogCallback;

class PinterestLoginCallbackAdapter implements DialogCallback {

    /**
     * dialog that needs to be closed
     */
    private PinterestLoginDialog dialog = null;

    private PinterestImportController owner;

    /**
     * @param pinterestImportController
     * @param pinterestLoginDialog
     */
    PinterestLoginCallbackAdapter(PinterestImportController pinterestImportController,
            PinterestLoginDialog pinterestLoginDialog) {
        this.owner = pinterestImportController;

        this.dialog = pinterestLoginDialog;
    }

    public final void close() {
        if (dialog != null) {
            if (!dialog.getShell().isDisposed()) {
                dialog.close();
            }
        }
    }

    public final void onCompleted() {

    }
}
