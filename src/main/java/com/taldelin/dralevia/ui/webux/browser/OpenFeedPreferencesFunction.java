/*
 * Exposes _openFeed to the page. Any call, whatever its arguments, opens the application's
 * preference dialog on the active window's shell with the recipe feed page selected, and then
 * returns false.
 */
package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.ui.pref.DVOPreferenceDialog;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public final class OpenFeedPreferencesFunction extends BrowserFunction
{
   public OpenFeedPreferencesFunction (final Browser browser)
   {
      super (browser, "_openFeed");
   }
   
   /* (non-Javadoc)
    * @see org.eclipse.swt.browser.BrowserFunction#function(java.lang.Object[])
    */
   @Override
   public final Object function (Object[] arguments)
   {
      Shell shell = PlatformUI.getWorkbench ().getActiveWorkbenchWindow ().getShell ();
      DVOPreferenceDialog prefDialog = new DVOPreferenceDialog (shell, PlatformUI.getWorkbench ().getPreferenceManager ());
      // This id must match the id under which the feed preference page is registered in the
      // workbench preference manager.
      prefDialog.setSelectedNode ("com.taldelin.dralevia.ui.dralevia.recipe.feed.page");
      prefDialog.open ();

      return false;
   }
}
