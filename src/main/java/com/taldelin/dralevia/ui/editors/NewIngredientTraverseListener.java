/*
 * Handles tab out of a recipe editor field by opening the cell editor on the first column of the
 * first ingredient row. When the table is empty, it first builds a blank ingredient with empty
 * brand, amount, unit and food objects. It then adds that ingredient to the recipe's ingredient
 * list and refreshes the viewer. Shift-tab is left to normal traversal.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Unit;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

/**
 * On tab, starts editing the first ingredient row, adding an empty
 * ingredient first when the table has none.
 */
final class NewIngredientTraverseListener implements TraverseListener {

    NewIngredientTraverseListener(RecipeEditor editor) {
        super();
        this.editor = editor;
    }

    private RecipeEditor editor;
    /* (non-Javadoc)
     * @see org.eclipse.swt.events.TraverseListener#keyTraversed(org.eclipse.swt.events.TraverseEvent)
     */
    public final void keyTraversed(TraverseEvent traverseEvent) {
        if (traverseEvent.detail == SWT.TRAVERSE_TAB_NEXT) {
            // Normal traversal is cancelled up front, so the focus stays put even when the viewer
            // is missing and the method returns early.
            traverseEvent.doit = false;
            Ingredient childDescriptor;
            if (editor.ingredientsViewer == null)
                return;
            int itemCount = editor.ingredientsViewer.getTable().getItemCount();
            if (itemCount > 0) {
                childDescriptor = (Ingredient) editor.ingredientsViewer.getTable().getItem(0).getData();
            } else {

                childDescriptor = new Ingredient();
                childDescriptor.setBrand(new Brand());
                // The table is empty in this branch, so the display order is always 0.
                childDescriptor.setDisplayOrder(editor.ingredientsViewer.getTable().getItemCount());
                Amount amount = new Amount();
                amount.setUnit(new Unit());
                childDescriptor.setAmount(amount);
                childDescriptor.setFood(new Food());
                childDescriptor.setRecipeDescriptor(null);
                // Without a recipe the new ingredient is not stored in any list. With a recipe, a
                // missing list is created before the add.
                if (editor.recipe != null) {
                    if (editor.recipe.getIngredients() == null) {
                        editor.recipe.setIngredients(new ArrayList<Ingredient>());
                    }
                    editor.recipe.getIngredients().add(childDescriptor);
                }
                // Refreshing first lets the viewer pick up the added ingredient before editElement
                // looks for it.
                editor.ingredientsViewer.refresh();
            }
            editor.ingredientsViewer.editElement(childDescriptor, 0);
            traverseEvent.doit = false;
        }
    }

}
