/*
 * Runs after each page load in the login dialog's browser; when the browser shows the same OAuth
 * authorize address the dialog opened, it reads the page text and checks it for the
 * authentication-failure JSON message.
 */
package com.taldelin.dralevia.ui.callback;

import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;

/**
 * 
 * Watches page loads in the Pinterest login browser.
 * 
 */
final class PinterestLoadListener extends ProgressAdapter {

    private PinterestLoginDialog dialog;
    
    PinterestLoadListener(final PinterestLoginDialog pDialog) {
        dialog = pDialog;
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.browser.ProgressAdapter#completed(org.eclipse.swt.browser.ProgressEvent)
     */
    @Override
    public void completed(final ProgressEvent event) {
        String url2 = "https://api.pinterest.com/oauth/?response_type=code&redirect_uri=https://www.vendor.example/pinterest/api.php&client_id=YOUR_CLIENT_ID&scope=read_public,write_public&state=dralevia";
        // Exact string match, so a page whose address differs in any character, such as an added
        // query parameter, is ignored.
        if (dialog.browser.getUrl().equals(url2)) {
            String text = dialog.browser.getText();

            if (text != null) {
                if (text.contains("\"status\": \"failure\", \"message\": \"Authentication failed.\"")) {
                    // Login failed.
                }
            }
        }
    }
    
}
