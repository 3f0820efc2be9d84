package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

/**
 * Listener that allows for opening of a category for a double-click event.
 * 
 *
 */

class CategoryDoubleClickListener implements IDoubleClickListener {
	
	private CategoryHomeEditor editor;

	CategoryDoubleClickListener(CategoryHomeEditor editor) {
		this.editor = editor;
	}

	public void doubleClick(DoubleClickEvent event) {
		// The viewer itself is passed, so the opening editor works from that viewer's selection.
		editor.openCategory(editor.categoryViewer);
	}

}
