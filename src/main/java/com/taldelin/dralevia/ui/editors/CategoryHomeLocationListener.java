/*
 * Watches navigation in a PDF editor's browser, raising the workbench advisor's upgradeNeeded flag
 * while a page change is in progress and clearing it once the change completes. After each
 * completed change it stores the new location in the editor and opens a fixed local address in the
 * external browser.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.net.URL;

import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.ui.browser.IWebBrowser;

class CategoryHomeLocationListener implements LocationListener {

    private PDFEditor editor;

    CategoryHomeLocationListener(PDFEditor editor) {
        this.editor = editor;
    }

    public void changing(LocationEvent event) {
        ApplicationWorkbenchAdvisor.upgradeNeeded = true;
    }

    public void changed(LocationEvent event) {
        ApplicationWorkbenchAdvisor.upgradeNeeded = false;
        this.editor.location = event.location;
        // A null location skips opening the external browser.
        if (this.editor.location == null) {
            return;
        }
        try {
            IWebBrowser browser = PluginActivator.getDefault().getWorkbench().getBrowserSupport().getExternalBrowser();
            URL url = new URL("http://localhost:5918/opencategoryhome");
            browser.openURL(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
