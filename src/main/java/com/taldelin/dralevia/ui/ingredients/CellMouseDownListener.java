/*
 * Responds to a mouse press on the ingredient table by finding the cell under the pointer, then
 * either adding a new ingredient row through RecipeHelper or opening an editor on that cell. When
 * the editor reports scanned ingredients, the press clears them first, so a scanned row is never
 * opened for editing.
 */
package com.taldelin.dralevia.ui.ingredients;

import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.support2.RecipeHelper;

import java.util.ArrayList;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

/**
 * Listener class that adds ingredient row when user
 * clicks within white-space in a recipe table.
 */
public final class CellMouseDownListener
   extends MouseAdapter {
   private RecipeEditor editor;

   public CellMouseDownListener( final RecipeEditor editor ) {
      this.editor = editor;
   }

   @Override
   public void mouseDown( final MouseEvent event ) {
      TableViewer viewer = editor.getIngredientViewer();
      ViewerCell cell = null;
      cell = viewer.getCell(new Point(event.x, event.y));
      Recipe recipe = editor.getRecipe();

      if (cell == null) {
         //Create a new ingredient when not directly clicking on cells.
         if (editor.hasScannedIngredients()) {
            editor.clearIngredients();
            recipe.setIngredients( new ArrayList< Ingredient >() );
            editor.showIngredients( recipe );
            RecipeHelper.getInstance().addIngredientRow( editor, true, false );
            return;
         } else {
            RecipeHelper.getInstance().addIngredientRow( editor, true, false );
            return;
         }
      } else {
         //Scanned ingredients are cleared and a new row is added.
         if (editor.hasScannedIngredients()) {
            editor.clearIngredients();
            RecipeHelper.getInstance().addIngredientRow( editor, true, false );
            return;
         }
      }

      // The cell cannot be null here because every empty-space branch returns.
      viewer.editElement(cell.getElement(), cell.getColumnIndex());
   }
}
