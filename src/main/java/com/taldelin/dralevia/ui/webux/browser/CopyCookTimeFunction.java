package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.ui.commands.CaptureHandler;
import com.taldelin.dralevia.ui.support.CaptureSupport;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * BrowserFunction called to perform copy of cook time field to the active recipe on edit form
 * 
 */
public final class CopyCookTimeFunction extends BrowserFunction {
  public CopyCookTimeFunction(Browser browser) {
    super(browser, "_copyRecipeCookTime");
  }
  
  /**
   * The first argument is the cook time text. It goes to whichever editor
   * CaptureHandler.lastRecipeEditor holds at call time, and the page gets an empty string back.
   */
  public Object function(Object[] arguments) {
    String cooktime = arguments[0].toString();
    CaptureSupport capture = new CaptureSupport();
    capture.setCookTime(CaptureHandler.lastRecipeEditor, cooktime);
    return "";
  }

}
