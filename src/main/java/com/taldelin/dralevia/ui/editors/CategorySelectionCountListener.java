/*
 * Keeps the edit recipe button enabled while the recipe table has zero or one selected row, and
 * disables it as soon as two or more rows are selected.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Enables the edit recipe button only while at most one recipe is selected.
 * 
 *
 */

class CategorySelectionCountListener implements ISelectionChangedListener {

	private CategoryHomeEditor editor;

	CategorySelectionCountListener(CategoryHomeEditor editor) {
		this.editor = editor;
	}

	public void selectionChanged(SelectionChangedEvent event) {
		int selItemCount = editor.recipeViewer.getTable().getSelectionCount();
		// An empty selection, count zero, still enables the button.
		if (selItemCount > 1) {
			editor.editRecipeButton.setEnabled(false);
		} else {
			editor.editRecipeButton.setEnabled(true);
		}
	}

}
