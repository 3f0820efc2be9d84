/*
 * Adapts a PinterestLoginDialog to DialogCallback so a browser function can close it; onCompleted
 * does nothing.
 */
package com.taldelin.dralevia.ui.callback;

/**
 * 
 * A special callback closes the dialog.
 * 
 */
final class DialogCloseCallback implements DialogCallback {
    
    
    private PinterestLoginDialog dialog;
    
    private PinterestLoginDialog parentDialog;

    DialogCloseCallback(final PinterestLoginDialog parentDialog, final PinterestLoginDialog pDialog) {
        this.parentDialog = parentDialog;
        this.dialog = null;
        this.dialog = pDialog;
    }

    @Override
    public void close() {
        // Skips a null dialog or one whose shell is already disposed, so repeated close requests
        // do nothing.
        if (dialog != null && !dialog.getShell().isDisposed()) {
            dialog.close();
        }
    }

    @Override
    public void onCompleted() {
    }      
    
}
