/*
 * Moves the selected ingredient one place up when its button is pressed. It swaps displayOrder
 * values with the element in the previous viewer row, refreshes, reselects the moved ingredient,
 * and opens an editor on it. The neighbour is fetched with getElementAt(displayOrder - 1), so
 * displayOrder must match the row index. When nothing is selected, it selects and edits the first
 * row instead and shows the "first ingredient" message. Focus returns to the button afterwards.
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

public final class MoveUpListener extends SelectionAdapter {

	private RecipeEditor editor;

	public MoveUpListener(RecipeEditor recipeEditor) {
		this.editor = recipeEditor;
	}

	public final void widgetSelected(final SelectionEvent e) {
		TableViewer viewer = editor.getIngredientViewer();
		Image image = PluginActivator.getDefault().getImage("recipe");

		Table table = viewer.getTable();
		TableItem tableItem[] = table.getSelection();
		// No table selection: the first row, if any, is selected and edited. The info dialog below
		// is shown either way, even for an empty table.
		if (tableItem.length == 0) {
			if(table.getItemCount() > 0) {
				// No selection, select first row
				Object firstItem = table.getItem(0).getData();
				viewer.setSelection(new StructuredSelection(firstItem), true);
				if (firstItem instanceof Ingredient && ((Ingredient)firstItem).getRecipeDescriptor() != null) {
					viewer.editElement(firstItem, 4);
				} else {
					viewer.editElement(firstItem, 3);
				}
				((Button) e.getSource()).forceFocus();
			}
			Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"),
							AppMessages.getMessage("ingredient.first.msg"), image);
			return;
		}
		// The first row is already at the top, so only the message is shown.
		if (tableItem.length != 0 && table.getSelectionIndex() == 0) {
			Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"),
							AppMessages.getMessage("ingredient.first.msg"), image);
			return;
		}
		ISelection selection = viewer.getSelection();
		if (selection instanceof IStructuredSelection) {
			Object selectedItem = ((IStructuredSelection) selection).getFirstElement();
			if (selectedItem == null) {
				if (table.getItemCount() == 0)
					return;
				selectedItem = table.getItem(0).getData();
			}

			editor.setModified(true);

			Ingredient item = (Ingredient) selectedItem;
			Ingredient firstItem = (Ingredient) viewer.getElementAt(0);
			// Guards by display order as well: an item whose order equals the first row's is not
			// moved.
			if (item.getDisplayOrder() == firstItem.getDisplayOrder()) {
				Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"),
						AppMessages.getMessage("ingredient.first.msg"), image);
				return;
			}

			Ingredient preItem;
			int displayOrder = item.getDisplayOrder();
			// Swap example: an item with displayOrder 3 takes 2, and the element in row 2 takes 3.
			preItem = (Ingredient) viewer.getElementAt(displayOrder - 1);
			item.setDisplayOrder(displayOrder - 1);
			preItem.setDisplayOrder(displayOrder);
			viewer.refresh();

			viewer.setSelection(new StructuredSelection(item), true);
			// Same column choice as when moving down: column 4 for ingredients with a recipe
			// descriptor, column 3 otherwise.
			if (item instanceof Ingredient && item.getRecipeDescriptor() != null) {
				viewer.editElement(item, 4);
			} else {
				viewer.editElement(item, 3);
			}
			((Button) e.getSource()).forceFocus();
		}
	}
}
