/*
 * Runnable that sets the shopping editor's accuracy label to "Accuracy: " plus the shopping list's
 * accuracy, and leaves the label untouched when Version.isVersion11() returns true.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.util.Version;

class AccuracyLabelUpdater implements Runnable
{

   private ShoppingAndNutritionEditor editor;

   AccuracyLabelUpdater(ShoppingAndNutritionEditor editor) {
      super();
      this.editor = editor;
   }

   /*
    * (non-Javadoc)
    * @see java.lang.Runnable#run()
    */
   @Override
   public void run()
   {
      if (!Version.isVersion11())
      {
         editor.accuracyLabel.setText("Accuracy: " + editor.shoppingList.getAccuracy());
      }
   }
}
