/*
 * Removes the selected ingredient from the editor's recipe when the delete button is pressed, and
 * keeps keyboard editing going. With no selection it shows an info dialog and stops. Otherwise it
 * marks the editor modified, removes the first selected element, refreshes and renumbers the
 * table, and reselects the row at the old index. It then edits that row, or adds a new row when
 * the table has nothing left to select.
 */
package com.taldelin.dralevia.ui.ingredients;

import com.taldelin.dralevia.core.model.Recipe;
import com.dralevia.ui.Dialogs;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.RecipeHelper;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * listener for delete ingredients button.
 * 
 * 
 */
public final class DeleteIngredientListener extends SelectionAdapter {
	
	/** The editor. */
	private RecipeEditor editor;

	/**
	 * default constructor.
	 * 
	 * @param editor1 recipe editor
	 */
	public DeleteIngredientListener(final RecipeEditor editor1) {
		this.editor = editor1;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void widgetSelected(final SelectionEvent event) {
		Recipe recipe = editor.getRecipe();
		TableViewer ingredientViewer = editor.getIngredientViewer();
		
		org.eclipse.swt.graphics.Image image = 
			PluginActivator.getDefault().getImage("recipe");
		
		ISelection sel = ingredientViewer.getSelection();		
		
		if (sel.isEmpty()) {
			String msg = AppMessages.getMessage("select.item.to.delete");
			Dialogs dlg = Dialogs.getInstance();
			dlg.showInfo(AppMessages.getMessage("wait"), msg, image);
			return;
		}
		
		editor.setModified(true);
		// The index is read before removal. Afterwards, the row that followed the deleted one sits
		// at this index, so deleting row 2 of 4 selects the former row 3.
		int sel2 = ingredientViewer.getTable().getSelectionIndex();
		
		if (sel != null && sel instanceof IStructuredSelection) {
			Object obj = ((IStructuredSelection) sel).getFirstElement();
			// Only the first element of a multiple selection is removed, and nothing is removed if
			// it is not in the recipe's list.
			if (recipe.getIngredients().contains(obj)) {
				recipe.getIngredients().remove(obj);
			}
			
			ingredientViewer.refresh();
			// Renumbering runs after the refresh so that display orders match the new row
			// positions.
			RecipeHelper.getInstance().renumberIngredients(ingredientViewer);
			EditorManager.getInstance().selectItemAt(sel2 , ingredientViewer);
			
			StructuredSelection sel3 = (StructuredSelection) ingredientViewer.getSelection();
			// The selection is empty when the last row was deleted. In that case a fresh row is
			// added so there is still a row to type in.
			if (!sel3.isEmpty()) {
				Object obj3 = sel3.getFirstElement();
				ingredientViewer.editElement(obj3, 0);
			} else {
				RecipeHelper.getInstance().addIngredientRow(editor, true, false);
			}
		}
	}
}
