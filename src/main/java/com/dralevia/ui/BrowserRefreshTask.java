/*
 * Reloads the host's embedded browser page, but only while the workbench is running, the internet
 * check passes and the page is not about:blank.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.support2.AppMaintenance;

import org.eclipse.ui.PlatformUI;

class BrowserRefreshTask implements Runnable {

    /*======================================================*/

    private RssPinnable host;

    /*======================================================*/

    BrowserRefreshTask(RssPinnable host) {
        this.host = host;
    }

    /*======================================================*/

    @Override
    public void run() {
        // The checks short-circuit left to right, so the browser URL is read only when the first
        // two pass.
        if (!PlatformUI.isWorkbenchRunning() || !AppMaintenance.isInternetReachable() || host.browser.getUrl().equals("about:blank")) {
            return;
        } else {
            host.browser.refresh();
        }
    }

    /*======================================================*/

}
