/*
 * Opens the Pinterest login dialog and points its browser at the Pinterest OAuth authorization
 * page. It then sets up a PatSaveFunction on that browser with a PinterestAuthCallback, so the
 * capture of url resumes once the dialog closes.
 */
package com.taldelin.dralevia.ui.commands;

import com.dralevia.ui.PinterestLoginDialog;
import com.taldelin.dralevia.ui.webux.browser.PatSaveFunction;

import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.PlatformUI;

class PinterestAuthRunnable implements Runnable {
    private CaptureHandler parent;
    private final String url;

    PinterestAuthRunnable(CaptureHandler parent, String url) {
        this.parent = parent;
        this.url = url;
    }

    @Override
    public void run() {
        PinterestLoginDialog login = new PinterestLoginDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
        login.open();
        // The browser is fetched only after open(), from the dialog that was just opened.
        Browser browser = login.getBrowser();
        String oauthUrl = "https://api.pinterest.com/oauth/?response_type=code&redirect_uri=https://www.recipe-app.example/pinterest/api.php&client_id=YOUR_PINTEREST_CLIENT_ID&scope=read_public,write_public&state=dralevia";
        browser.setUrl(oauthUrl);
        // No reference to the PatSaveFunction is kept; it is handed the browser and the callback.
        new PatSaveFunction(browser, new PinterestAuthCallback(parent, login, url));
    }
}
