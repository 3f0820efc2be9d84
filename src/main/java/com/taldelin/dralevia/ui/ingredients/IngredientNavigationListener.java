/*
 * Moves editing down one row in the ingredient table, or adds a new row through RecipeHelper when
 * it cannot. The row below the current selection is opened in column 0 only if it holds an
 * Ingredient. A new row is added when nothing is selected, when the selection is the last row, or
 * when the next row holds other data.
 */
package com.taldelin.dralevia.ui.ingredients;

import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.support2.RecipeHelper;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

/**
 * Moves editing to the next ingredient row, or adds a new row
 * when there is no next ingredient.
 */
public final class IngredientNavigationListener
   extends SelectionAdapter {
   private RecipeEditor editor;

   public IngredientNavigationListener( final RecipeEditor editor ) {
      this.editor = editor;
   }

   @Override
   public void widgetSelected( final SelectionEvent event ) {
      TableViewer viewer = editor.getIngredientViewer();
      int selectedIndex = viewer.getTable().getSelectionIndex();

      // A selection index of -1 means no row is selected.
      if (selectedIndex != -1 ) {
         // With 3 rows and index 2 selected, 3 is not less than 3, so a row is added instead.
         if (selectedIndex + 1 < viewer.getTable().getItems().length) {
            TableItem item = viewer.getTable().getItem( selectedIndex + 1 );

            if (item != null && item.getData() != null &&
               item.getData() instanceof Ingredient) {
               Ingredient selectedIngredient = (Ingredient) item.getData();
               viewer.editElement( selectedIngredient, 0 );
            } else {
               RecipeHelper.getInstance().addIngredientRow( editor, true, false );
            }
         } else {
            RecipeHelper.getInstance().addIngredientRow( editor, true, false );
         }
      } else {
         RecipeHelper.getInstance().addIngredientRow( editor, true, false );
      }
   }
}
