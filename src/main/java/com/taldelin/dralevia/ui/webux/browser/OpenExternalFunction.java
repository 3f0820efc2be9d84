/*
 * Exposes openExternal to the page. A single argument whose scheme is http or https is handed to
 * the operating system's default handler through Program.launch, and every call returns false.
 */
package com.taldelin.dralevia.ui.webux.browser;

import java.util.Locale;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.program.Program;

public final class OpenExternalFunction extends BrowserFunction
{
   
   public OpenExternalFunction (final Browser browser)
   {
      super (browser, "openExternal");
   }
   
   /* (non-Javadoc)
    * @see org.eclipse.swt.browser.BrowserFunction#function(java.lang.Object[])
    */
   @Override
   public Object function (Object[] arguments)
   {
      if (arguments.length != 1)
         return false;
      
      String idAndLocation = arguments[0].toString ();
      String scheme = idAndLocation.toLowerCase (Locale.ROOT);
      if (!scheme.startsWith ("http://") && !scheme.startsWith ("https://"))
         return false;

      // open the given web location in this system
      Program.launch (idAndLocation);
      
      return false;
   }
}
