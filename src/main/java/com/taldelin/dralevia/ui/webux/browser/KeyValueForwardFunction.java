package com.taldelin.dralevia.ui.webux.browser;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;

/**
 * Support going to forward page
 *
 */
public final class KeyValueForwardFunction extends BrowserFunction {
  IEditorPart editor = null;
  
  /**
   * Create instance of function being called to go to the next page
   */
	public KeyValueForwardFunction(Browser browser, IEditorPart editor) {
		super(browser, "_kvforward");
		this.editor = editor;
	}

	public Object function(Object[] arguments) {
	  // asyncExec returns at once, so the page receives null before the forward move takes place
	  // on the UI thread.
	  Display.getDefault().asyncExec(new ForwardTask(this));
		return null;
	}

}
