/*
 * Runs when the Pinterest login shell is disposed. Unless the browser's current address begins
 * with a fixed prefix ending in a code parameter, the dialog's callback, if one is set, gets
 * onCompleted. Separately, the first-run dialog is shown whenever the dialog's autoClose flag is
 * set.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.pinterestfeed.PinterestFeedManager;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class PinterestDisposeListener implements DisposeListener {

    private PinterestLoginDialog dialog = null;

    /**
     * @param pinterestLoginDialog
     */
    PinterestDisposeListener(PinterestLoginDialog pinterestLoginDialog) {
        this.dialog = pinterestLoginDialog;
    }

    public void widgetDisposed(DisposeEvent event) {
        if (!dialog.browser.getUrl().startsWith("https://www.vendor.example/pinterest/api.php?state=dralevia&code=")) {
            if (dialog.callback != null) {
                dialog.callback.onCompleted();
            }
        }

        if (dialog.autoClose) {
            PinterestFeedManager.showFirstRunDialog();
        }
    }
}
