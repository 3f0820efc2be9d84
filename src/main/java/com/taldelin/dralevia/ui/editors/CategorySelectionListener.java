/*
 * Enables the editor's recipe edit button when the recipe table has zero or one selected rows, and
 * disables it when two or more rows are selected.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class CategorySelectionListener implements ISelectionChangedListener
{
	private CategoryEditor editor;
	
	CategorySelectionListener(CategoryEditor editor)
	{
		this.editor = editor;
	}

	public void selectionChanged(SelectionChangedEvent event)
	{
		int count;
		if ((count=editor.recipeViewer.getTable().getSelectionCount())>1)
		{
			editor.editRecipeButton.setEnabled(false);
				
			return;
		}
		editor.editRecipeButton.setEnabled(true);
	}
}
