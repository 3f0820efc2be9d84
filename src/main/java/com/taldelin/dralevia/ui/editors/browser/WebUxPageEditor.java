/*
 * Browser pane for snippet capture pages that, on setup, registers the full set of recipe capture
 * functions with the browser and installs a capture toolbar. Unlike LinkHandlingEditor, it makes
 * no lock or version check and no cook-book editor check before the cast, and it passes the active
 * SnipItPage to EditImageBrowserFunction instead of null.
 */
package com.taldelin.dralevia.ui.editors.browser;

import com.dralevia.ui.PageType;
import com.dralevia.ui.SnipItPage;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.webux.browser.CloseScanBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyCookTimeFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyIngredientsBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyInstructionsBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyPrepTimeBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyRecipeDescriptionFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyRecipeNameBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyRecipePhotoBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyServingsBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyYieldBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.EditImageBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.ToolbarScriptLoader;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.ViewPart;

public final class WebUxPageEditor
   extends BrowserPane {

   public WebUxPageEditor(final Composite parent,
                          final IEditorPart editor,
                          final ViewPart viewPart,
                          final PageType pageType) {
      super(parent, editor, pageType);
   }

   @Override public final void onSetup() {

      // The casts require the owning editor to be an AbstractCookBookEditor whose active page is a
      // SnipItPage. Any other editor or page type throws ClassCastException, and a null page fails
      // at the isWebMode call below.
      final AbstractCookBookEditor editor = (AbstractCookBookEditor) super.editor;
      final SnipItPage page = (SnipItPage) editor.getActivePageInstance();

      // add js methods
      new CopyRecipeNameBrowserFunction(browser);
      new CopyRecipeDescriptionFunction(browser);
      new CopyInstructionsBrowserFunction(browser);
      new CopyIngredientsBrowserFunction(browser);
      new CopyRecipePhotoBrowserFunction(browser);
      new CopyServingsBrowserFunction(browser);
      new CopyYieldBrowserFunction(browser);
      new CopyCookTimeFunction(browser);
      new CopyPrepTimeBrowserFunction(browser);
      new CloseScanBrowserFunction(browser);
      new EditImageBrowserFunction(browser, page);

      // install toolbar dropdowns for capture
      if (page.isWebMode()) {
         browser.execute(
            ToolbarScriptLoader.getInstance().getOcrCaptureToolbarScript()
         );
      }
      else {
         browser.execute(
            ToolbarScriptLoader.getInstance().getCaptureToolbarScript()
         );
      }
   }
}
