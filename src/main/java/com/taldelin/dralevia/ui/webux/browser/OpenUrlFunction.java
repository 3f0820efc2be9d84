/*
 * Exposes _openUrl for links in feed content and routes one location by a preference and by
 * WebSiteFilter. When OpenFeedsExternal is "plugin", only http or https locations go to the system
 * browser. Otherwise an external recipe site opens in the system browser followed by the capture
 * plugin prompt, another external site opens as an in-app browser page, and any other location is
 * Base64-encoded into a redirect address on the feed site. Every call returns false.
 */
package com.taldelin.dralevia.ui.webux.browser;

import java.util.Locale;

import com.sun.jersey.core.util.Base64;

import com.taldelin.dralevia.ui.support2.AppMaintenance;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.WebSiteFilter;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.ui.PlatformUI;

public final class OpenUrlFunction extends BrowserFunction
{
   
   public OpenUrlFunction (final Browser browser)
   {
      super (browser, "_openUrl");
   }
   
   /* (non-Javadoc)
    * @see org.eclipse.swt.browser.BrowserFunction#function(java.lang.Object[])
    */
   @Override
   public Object function (Object[] arguments)
   {
      if (arguments.length != 1)
         return false;
      
      String location = arguments[0].toString ();
      if (location.isEmpty ())
         return false;

      IPreferenceStore store = PlatformUI.getPreferenceStore ();
      // JFace preference stores return an empty string for an unset key, so an unset preference
      // takes the else branch.
      String mode = store.getString ("OpenFeedsExternal");
      if (mode != null && mode.equals ("plugin"))
      {
         // only web locations go to the system browser
         String scheme = location.toLowerCase (Locale.ROOT);
         if (scheme.startsWith ("http://") || scheme.startsWith ("https://"))
            AppMaintenance.openInSystemBrowser (location);
      }
      else
      {
         // if this url is not from our feed, open it in the system browser or in an editor
         if (WebSiteFilter.isExternalSite (location))
         {
            if (WebSiteFilter.isRecipeSite (location))
            {
               AppMaintenance.openInSystemBrowser (location);
               WebSiteFilter.showCapturePluginPrompt ();
            }
            else
            {
               EditorManager.getInstance ();
               EditorManager.openBrowserPage(location);
            }
         }
         else
         {
            // The location's bytes in the platform default charset are Base64-encoded and passed
            // as the d query parameter of the redirect address.
            byte[] encodedBytes = Base64.encode(location.getBytes());
            String urlRef = new String (encodedBytes);

            String redirectUrl = "http://www.feeds.example/RecipeFeedItem.html?d=" + urlRef;
            AppMaintenance.openInSystemBrowser (redirectUrl);
         }
      }
      
      return false;
   }
}
