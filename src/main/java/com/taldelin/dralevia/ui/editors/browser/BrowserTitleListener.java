/*
 * Keeps the workbench tab label of the pane's owning editor in step with the browser page title.
 */
package com.taldelin.dralevia.ui.editors.browser;

import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.ShoppingAndNutritionEditor;
import com.taldelin.dralevia.ui.template.StartPageTemplates;

import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;

final class BrowserTitleListener
   implements TitleListener {
   private BrowserPane owner;

   BrowserTitleListener(final BrowserPane client) {
      owner = client;
   }

   /**
    * Title changed update editor tab title.
    */
   @Override
   public final void changed(final TitleEvent event) {

      // Any URL that begins with the start page URL gets a fixed label instead of the page title,
      // including URLs with a query string such as the reload flag; a ShoppingAndNutritionEditor
      // owner gets no label change in that case.
      if (owner.browser.getUrl().startsWith(StartPageTemplates.getStartPageUrl())) {
         if (owner.editor instanceof AbstractCookBookEditor) {
            ((AbstractCookBookEditor) owner.editor).setPartName("Cook'n Home");
         }
      }
      else {
         if (owner.editor instanceof AbstractCookBookEditor) {
            ((AbstractCookBookEditor) owner.editor).setPartName(event.title);
         }
         else if (owner.editor instanceof ShoppingAndNutritionEditor) {
            ((ShoppingAndNutritionEditor) owner.editor).setPartName(event.title);
         }
      }
   }
}
