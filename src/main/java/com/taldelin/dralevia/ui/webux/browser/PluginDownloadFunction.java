/*
 * Handles plugin download links from the page. It pulls the numeric sku out of the link and finds
 * the featured plugin with that sku. It then stores a pending purchase under a time-based
 * transaction code and opens a payment page in the system browser. It returns false only when a
 * plugin matched and the payment page was opened. It returns true when the link has no sku, the
 * plugin list is empty or no sku matches.
 */
package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.payment.StripeCode;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.ui.actions.PluginPurchase;
import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;
import com.taldelin.dralevia.ui.model.PluginInfo;
import com.taldelin.dralevia.ui.support2.AppMaintenance;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.dralevia.ui.LibraryDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * Plugin Purchase & Download Initiator
 * 
 */
public final class PluginDownloadFunction extends BrowserFunction {

    private Browser browser = null;

    public PluginDownloadFunction(Browser browser) {
        super(browser, "externalPluginDownload");
    }

    @Override
    public final Object function(final Object[] args) {
        final String downloadLink = args[0].toString();
        if (!downloadLink.contains("sku=")) {
            return true;
        }

        // Example: a link ending in sku=123&x=1 starts reading just past the last sku=. The loop
        // below keeps 123 and stops at the first non-digit.
        int startIdx = downloadLink.lastIndexOf("sku=") + 4;
        final String sku = downloadLink.substring(startIdx);
        StringBuffer skuBuf = new StringBuffer();
        for (char c : sku.toCharArray()) {
            if (Character.isDigit(c)) {
                skuBuf.append(c);
            } else {
                break;
            }
        }

        final String skuNumber = skuBuf.toString();

        List<PluginInfo> pluginInfos = EditorManager.getInstance().getFeaturedPluginInfos();
        // If the featured list has not been loaded yet, it is loaded once and then read again.
        if (pluginInfos == null) {
            LibraryDialog.loadPluginList();
            pluginInfos = EditorManager.getInstance().getFeaturedPluginInfos();
        }

        if (pluginInfos.isEmpty()) {
            return true;
        }

        for (PluginInfo pi : pluginInfos) {
            if (pi.getSku().equals(skuNumber)) {
                String priceString = pi.getPrice();
                double price = 0;
                // Only prices containing a dollar sign are parsed, so $4.99 becomes 4.99. Any
                // other text leaves the price at 0.
                if (priceString.contains("$")) {
                    price = Double.valueOf(priceString.replace("$", ""));
                }

                PluginPurchase plugin = new PluginPurchase(pi.getFlagName(), pi.getPluginName());
                // The current time in milliseconds is both the code sent to the payment page and
                // the key of the pending purchase in the workbench advisor's editor states.
                long transactionCode = System.currentTimeMillis();
                String accountId = null;
                CloudAccount activeAccount = ServiceFactory.getInstance().getSyncService().findActiveCloudAccount();
                // An empty account id is sent when no account is active.
                accountId = activeAccount != null ? activeAccount.getAccountId() : "";
                StringBuilder sb = new StringBuilder("https://www.vendor.example/cloud/desktop-payments.php?");
                
                try {
                    sb
                     .append("aid=").append(URLEncoder.encode(accountId, "UTF-8"))
                     .append("&product=").append(URLEncoder.encode(StripeCode.PLUGIN.value(), "UTF-8"))
                     .append("&name=").append(URLEncoder.encode(pi.getPluginName(), "UTF-8"))
                     .append("&code=").append(transactionCode)
                     .append("&price=").append(price);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                ApplicationWorkbenchAdvisor.editorStates.put("" + transactionCode, plugin);

                System.out.println("Purchase URL: " + sb.toString());
                AppMaintenance.openInSystemBrowser(sb.toString());

                return false;
            }
        }

        return true;
    }
}
