/*
 * Steers the capture editor's browser navigation, and the first navigation on the first pin logs
 * feature usage once. While a pin is current, the first address containing /r/pin either closes
 * the editor or opens a login dialog, later such addresses load normally, and any other address is
 * taken as the pin's recipe link: navigation is cancelled and a capture thread starts. With no
 * current pin, navigation triggers capturing the next pin.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.UsageFeature;
import com.dralevia.ui.PinterestImportController;
import com.dralevia.ui.PinterestLoginDialog;
import com.taldelin.dralevia.ui.support.MetricsApiSupport;
import com.taldelin.dralevia.ui.webux.browser.PatSaveFunction;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.ui.PlatformUI;

class PinterestLocationListener implements LocationListener {

    PinterestEditor editor;

    PinterestLocationListener(PinterestEditor pinterestEditor) {
        this.editor = pinterestEditor;
    }

    public void changing(LocationEvent event) {
        if (this.editor.pinIndex == 0 && this.editor.awaitingInit) {
            // Clearing the flag here keeps the usage from being logged again on later navigations.
            PinterestEditor.clearAwaitingInit(this.editor, false);
            MetricsApiSupport.logFeatureUsage(UsageFeature.CAPTURE_PINTEREST_RECIPES);
        }
        if (this.editor.currentPin != null) {
            // Only the first pin without auto capture reaches this branch; enabling auto capture
            // stops it firing again.
            if (event.location.contains("/r/pin") && this.editor.pinIndex == 0 && !this.editor.autoCapture) {
                PinterestEditor.enableAutoCapture(this.editor, true);
                if (PinterestImportController.hasSeenPinterestWizard()) {
                    this.editor.closeEditor3();
                    return;
                }
                PlatformUI.getPreferenceStore();
                PinterestLoginDialog dialog = new PinterestLoginDialog(this.editor.getSite().getShell());
                dialog.open();
                Browser browser = dialog.getBrowser();
                browser.setUrl("https://api.pinterest.com/oauth/?response_type=code&redirect_uri=https://app.example/pinterest/api.php&client_id=YOUR_PINTEREST_CLIENT_ID&scope=read_public,write_public&state=dralevia");
                new PatSaveFunction(browser, new PinterestBrowserCallback(this.editor, dialog));
                return;
            }
            if (event.location.contains("/r/pin")) {
                return;
            }
            this.editor.currentPin.setLink(event.location);
            // Cancelling keeps the browser on the current page while the link is captured in the
            // background.
            event.doit = false;
            new PinterestLinkThread(this).start();
            return;
        }
        PinterestEditor.captureNextPin(this.editor, false);
    }

    public void changed(LocationEvent event) {
    }
}
