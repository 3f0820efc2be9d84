package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Category;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Logic to deal with opening categories when a double-click event is provided on
 * the category in question.
 * 
 *
 */

class CategoryOpenListener implements IDoubleClickListener {

	private CategoryHomeEditor editor;
	
	/**
	 * Constructor.
	 */
	CategoryOpenListener(CategoryHomeEditor editor) {
		this.editor = editor;
	}

	/**
	 * Opens the selected category.
	 * @param event the event triggering the action
	 */
    public void doubleClick(DoubleClickEvent event) {
        StructuredSelection sel = (StructuredSelection) editor.categoryViewer.getSelection();
        // A double click with no selection opens nothing; with several, only the first is opened.
        if (!sel.isEmpty()) {
            // The first selected element must be a Category, or the cast throws.
            Category cat = (Category) sel.getFirstElement();
            editor.openCategory(editor.categoryViewer);
        }
    }
}
