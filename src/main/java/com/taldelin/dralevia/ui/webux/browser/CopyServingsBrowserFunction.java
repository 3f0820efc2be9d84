package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.ui.commands.CaptureHandler;
import com.taldelin.dralevia.ui.support.CaptureSupport;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * BrowserFunction called by the capture tool bar to copy the selected servings to the active recipe
 * on the edit form.
 */
public final class CopyServingsBrowserFunction extends BrowserFunction {
  public CopyServingsBrowserFunction(Browser browser) {
    // Registers _copyRecipeServings; the tool bar script must call this exact name.
    super(browser, "_copyRecipeServings");
  }

  public Object function(Object[] arguments) {
    // When there is no text or CaptureHandler has no recipe editor, nothing is copied. The page
    // always gets "".
    if (arguments.length == 0 || arguments[0] == null || CaptureHandler.lastRecipeEditor == null) {
      return "";
    }
    String text = arguments[0].toString();
    CaptureSupport capture = new CaptureSupport();
    capture.setServingSize(CaptureHandler.lastRecipeEditor, text);
    return "";
  }

}
