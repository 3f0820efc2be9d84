/*
 * View that fills a themed scrolled form with a browser showing the local kitchen page and exposes
 * five script functions to it. createPartControl builds the form, its body layout and the browser,
 * and must run before navigateWithQuery, which would otherwise find the browser field null.
 * navigateWithQuery reloads the page, adding a query string when one is given.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.support.StringSupport;
import com.dralevia.ui.PageType;
import com.taldelin.dralevia.ui.editors.browser.MouseUpScriptEditor;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.CaptureLimits;
import com.taldelin.dralevia.ui.webux.browser.CloseFunction;
import com.taldelin.dralevia.ui.webux.browser.GetAllCookBooksFunction;
import com.taldelin.dralevia.ui.webux.browser.GetChaptersForCookBookFunction;
import com.taldelin.dralevia.ui.webux.browser.GetRecipeFunction;
import com.taldelin.dralevia.ui.webux.browser.GetRecipesForChapterFunction;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.ViewPart;

/**
 * The kitchen view shows a Browser with the local kitchen page.
 */
public class KitchenView extends ViewPart {

  private ThemedFormToolkit toolkit;
  private ScrolledForm form;
  private Browser browser;

  /**
   * Creates the composite of this view.
   * 
   * @param parent
   *          parent control
   */
  public void createPartControl(final Composite parent) {
    toolkit = new ThemedFormToolkit(parent.getDisplay());
    form = toolkit.createScrolledForm(parent);
    // The background picture is looked up from the plugin activator by the key formBg.
    Image formBackgroundImage = PluginActivator.getDefault().getImage("formBg");
    form.setBackgroundImage(formBackgroundImage);

    Composite composite = form.getBody();
    toolkit.adapt(composite, true, true);
    // Zero margins let the browser reach the edges of the body.
    GridLayout gridLayout = new GridLayout();
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 0;
    gridLayout.marginWidth = 0;
    composite.setLayout(gridLayout);
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
    composite.setLayoutData(gridData);

    CaptureLimits capture1 = new CaptureLimits("");
    CaptureLimits capture2 = new CaptureLimits("");
    PageType pageType = PageType.HOME;
    // Only the browser of the script editor is kept; the editor object itself is not stored.
    browser = new MouseUpScriptEditor(composite, this, pageType).getBrowser();
    
    // The same GridData as the body, so the browser also fills horizontally and vertically.
    browser.setLayoutData(gridData);


    // Add all functions
    new GetAllCookBooksFunction(browser);
    // The function objects are not kept; each is created only for what its constructor does with
    // the browser.
    new GetChaptersForCookBookFunction(browser);
    new GetRecipesForChapterFunction(browser);
    new GetRecipeFunction(browser);
    new CloseFunction(browser);

  }
  
  /**
   * Sets the focus to this view.
   */
  public void setFocus() {
    // do nothing;
  }

  /**
   * Loads the browser with a URL containing the parameters in queryS.
   * 
   * @param queryS
   *          query string
   */
  public final void navigateWithQuery(String queryS) {
    // For example, a query of id=7 loads the kitchen page URL followed by ?id=7, while a blank
    // query loads the bare URL with no question mark.
    if (StringSupport.isBlank(queryS)) {
      browser.setUrl("http://localhost:5918/kitchen-view");
    } else {
      browser.setUrl("http://localhost:5918/kitchen-view" + "?" + queryS);
    }
  }

}
