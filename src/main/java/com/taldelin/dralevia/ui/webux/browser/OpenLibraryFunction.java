/*
 * Lets page script call _kvlibrary to open the item editor titled Cookbook Library, and returns
 * null to the script.
 */
package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.ui.sorting.DescriptorActions;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.ui.PartInitException;

public final class OpenLibraryFunction extends BrowserFunction {
  
  public OpenLibraryFunction(Browser browser) {
	super(browser, "_kvlibrary");
}

	public Object function(Object[] arguments) {
	  try {
	    DescriptorActions.openItemEditor("Cookbook Library", null, false);
	  } catch (PartInitException e) {
	    // If the editor fails to open, the error is printed and the script still gets null.
	    e.printStackTrace();
	  }
	  
		return null;
	}
}
