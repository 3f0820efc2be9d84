/*
 * Moves the selected ingredient one place down when its button is pressed. It swaps displayOrder
 * values with the element in the next viewer row, refreshes, reselects the moved ingredient, and
 * opens an editor on it. It relies on each ingredient's displayOrder matching its row index,
 * because the neighbour is fetched with getElementAt(displayOrder + 1). Focus returns to the
 * button afterwards.
 */
package com.taldelin.dralevia.ui.ingredients;

import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.Dialogs;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public final class MoveDownListener extends SelectionAdapter {

	private RecipeEditor editor;

	public MoveDownListener(RecipeEditor recipeEditor) {
		this.editor = recipeEditor;
	}

	public final void widgetSelected(final SelectionEvent e) {
		TableViewer viewer = editor.getIngredientViewer();
		Image image = PluginActivator.getDefault().getImage("recipe");

		Table table = viewer.getTable();
		TableItem tableItem[] = table.getSelection();
		// When the selected row is the last one, an info dialog is shown and nothing moves.
		if (tableItem.length != 0 && table.getSelectionIndex() == table.getItemCount() - 1) {
			Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"),
							AppMessages.getMessage("ingredient.last.msg"), image);
			return;
		}
		// Get selection.
		ISelection selection = viewer.getSelection();
		if (selection instanceof IStructuredSelection) {
			Object selectedItem = ((IStructuredSelection) selection).getFirstElement();
			// With no structured selection, the first row is used, if the table has any rows.
			if (selectedItem == null) {
				if (table.getItemCount() == 0)
					return;
				selectedItem = table.getItem(0).getData();
			}

			editor.setModified(true);

			Ingredient item = (Ingredient) selectedItem;
			Ingredient lastItem = (Ingredient) viewer.getElementAt(viewer.getTable().getItems().length - 1);
			// Compares display orders with the element in the last row, so the last ingredient is
			// never moved.
			if (item.getDisplayOrder() == lastItem.getDisplayOrder()) {
				return;
			}

			Ingredient nextItem;
			int displayOrder = item.getDisplayOrder();
			// Swap example: an item with displayOrder 2 takes 3, and the element in row 3 takes 2.
			nextItem = (Ingredient) viewer.getElementAt(displayOrder + 1);
			item.setDisplayOrder(displayOrder + 1);
			nextItem.setDisplayOrder(displayOrder);
			viewer.refresh();

			viewer.setSelection(new StructuredSelection(item), true);
			// Ingredients with a recipe descriptor open the editor in column 4; all others open it
			// in column 3.
			if (item instanceof Ingredient && item.getRecipeDescriptor() != null) {
				viewer.editElement(item, 4);
			} else {
				viewer.editElement(item, 3);
			}
			((Button) e.getSource()).forceFocus();
		}
	}
}
