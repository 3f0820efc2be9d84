package com.dralevia.ui;

import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;

/**
 * Closes the login dialog once the browser has loaded one exact fixed address; equals is used, so
 * that address with any added parameters leaves the dialog open.
 */
class PinterestLocationListener implements LocationListener {

    private PinterestLoginDialog dialog = null;

    /**
     * @param pinterestLoginDialog
     */
    PinterestLocationListener(PinterestLoginDialog pinterestLoginDialog) {
        this.dialog = pinterestLoginDialog;
    }

    public void changing(LocationEvent event) {
    }

    public void changed(LocationEvent event) {
        if (event.location.equals("https://www.vendor.example/pinterest/api.php?state=dralevia")) {
            dialog.close();
        }
    }

}
