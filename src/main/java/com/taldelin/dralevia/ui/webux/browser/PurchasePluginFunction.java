/*
 * Exposes _purchasePlugin, which follows the same payment address flow as the cookbook purchase
 * but uses the plugin product code and a PluginPurchase. It needs exactly four arguments:
 * description, archive path, cost and a boolean flag string. Only a cost containing "$" with a
 * positive amount does anything, and any four-argument call returns TRUE even when nothing
 * happens.
 */
package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.payment.StripeCode;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.ui.actions.PluginPurchase;
import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;
import com.taldelin.dralevia.ui.support2.AppMaintenance;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Shell;

public final class PurchasePluginFunction extends BrowserFunction
{
   private Shell shell;
   public PurchasePluginFunction (final Browser browser, Shell shell)
   {
      super (browser, "_purchasePlugin");
      this.shell = shell;
   }
   
   /* (non-Javadoc)
    * @see org.eclipse.swt.browser.BrowserFunction#function(java.lang.Object[])
    */
   @Override
   public Object function (Object[] arguments)
   {
      if (arguments.length != 4)
         return false;
      
      String orderDescription = arguments[0].toString ();
      String archivePath = arguments[1].toString ();
      String productCost = arguments[2].toString ();
      String isFirefox = arguments[3].toString ();
      // Boolean.parseBoolean gives true only for "true" in any case; anything else gives false.
      boolean isBrowserFirefox = Boolean.parseBoolean (isFirefox);
      
      double price = 0;
      if (productCost.contains ("$"))
         price = Double.valueOf (productCost.replace ("$", ""));
      
      // Unlike the cookbook purchase, there is no zero-price path: "$0", a negative amount or a
      // cost without "$" does nothing.
      if (price > 0)
      {
         PluginPurchase pluginPurchase = new PluginPurchase (archivePath, orderDescription);
         long transactionCode = System.currentTimeMillis ();
         SyncService service = ServiceFactory.getInstance ().getSyncService ();
         CloudAccount account = service.findActiveCloudAccount ();
         String strAccountId = "";
         String url_protocol = "https://";
         String phpLink = "www.shop.example/cloud/desktop-payments.php?";
         if (account != null)
            strAccountId = account.getAccountId ();

         StringBuilder builder = new StringBuilder ();
         builder.append (url_protocol + phpLink);
         try
         {
            builder.append ("aid=" + URLEncoder.encode (strAccountId, "UTF-8"));
            builder.append ("&product=" + URLEncoder.encode (StripeCode.PLUGIN.value(), "UTF-8"));
            builder.append ("&name=" + URLEncoder.encode (orderDescription, "UTF-8"));
            builder.append ("&code=" + transactionCode);
            builder.append ("&price=" + price);
         } 
         catch (UnsupportedEncodingException ex)
         {
            ex.printStackTrace ();
         }
         
         // The pending plugin purchase is stored under the timestamp code before the payment
         // address opens.
         ApplicationWorkbenchAdvisor.editorStates.put (transactionCode + "", pluginPurchase);
         // Writes the full payment address to standard output before opening it.
         System.out.println ("Purchase URL: " + builder.toString ());
         AppMaintenance.openInSystemBrowser (builder.toString ());
      }
      
      return Boolean.TRUE;
   }
}
