package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Menu;

/**
 * Attaches the context menu to the category table and shows the recipes
 * of the selected category.
 * 
 *
 */
class CategorySelectionListener2 implements
		ISelectionChangedListener {

	private CategoryHomeEditor editor;

	private final Menu menu;

	CategorySelectionListener2(CategoryHomeEditor editor, Menu menu) {
		this.editor = editor;
		this.menu = menu;
	}

	public void selectionChanged(SelectionChangedEvent event) {
		// assign the context menu on each selection change
		editor.categoryViewer.getControl().setMenu(menu);
		
		StructuredSelection sel = (StructuredSelection) event.getSelection();
		// An empty selection leaves the recipe viewer showing the last category.
		if (!sel.isEmpty()) {
			editor.recipeViewer.setInput(sel.getFirstElement());
		}	}

}
