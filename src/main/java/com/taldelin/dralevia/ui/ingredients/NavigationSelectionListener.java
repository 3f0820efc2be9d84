/*
 * Moves from the editor's current recipe to a neighbouring one through TreeNavigator when a
 * navigation button is pressed.
 */
package com.taldelin.dralevia.ui.ingredients;

import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.sorting.TreeNavigator;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener class for navigation buttons.
 */
public final class NavigationSelectionListener
   extends SelectionAdapter {
   private RecipeEditor editor;
   /**
    * When true, the button calls selectNext. When false, it calls selectPrevious.
    */
   private boolean alternate;

   public NavigationSelectionListener( final RecipeEditor editor,
      final boolean alternate ) {
      this.editor = editor;
      this.alternate = alternate;
   }

   @Override
   public void widgetSelected( final SelectionEvent event ) {
      Recipe selectedRecipe = this.editor.getRecipe();

      if (alternate) {
         // The current recipe is passed as both the first and the third argument, together with
         // the editor's auto-save setting.
         TreeNavigator.selectNext( selectedRecipe, editor.isAutoSave(), selectedRecipe );
         return;
      }

      TreeNavigator.selectPrevious( selectedRecipe, editor.isAutoSave(), selectedRecipe );
   }
}
