/*
 * Callback for the Pinterest login dialog. On close it shuts the dialog if its shell still exists
 * and, when a URL was given, restarts the Pinterest capture for it; onCompleted does nothing.
 */
package com.taldelin.dralevia.ui.commands;

import com.dralevia.ui.PinterestLoginDialog;
import com.taldelin.dralevia.ui.callback.DialogCallback;

class PinterestAuthCallback implements DialogCallback {

    private PinterestLoginDialog dialog = null;
    private String url = null;
    private CaptureHandler parent;

    PinterestAuthCallback(CaptureHandler parent, PinterestLoginDialog dialog, String url) {
        this.parent = parent;
        this.dialog = dialog;
        this.url = url;
    }

    @Override
    public final void close() {
        // The shell check skips closing a dialog whose window is already gone.
        if (dialog != null &&  !dialog.getShell().isDisposed()) {
            dialog.close();
        }
        if (url != null) {
            parent.startPinterestCapture(url);
        }
    }

    @Override
    public final void onCompleted() {
    }
}
