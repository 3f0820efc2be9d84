/*
 * A tab folder for the recipe editor that refreshes the editor's preview when tab 0 is selected
 * through setSelection(int).
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.editors.RecipeEditor;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

public class RecipeTabFolder extends CTabFolder {
	private RecipeEditor editor = null;

	public RecipeTabFolder(Composite parent, int style, RecipeEditor editor) {
		super(parent, style);
		this.editor = editor;
	}

	@Override
	public void setSelection(int index) {
		// Selecting the tab that is already selected returns early, so the preview is not
		// refreshed twice.
		if (getSelectionIndex() == index)
			return;

		super.setSelection(index);
		// Only index 0 triggers refreshPreview(true); other tabs change selection without a
		// refresh.
		if (index == 0) {
			editor.refreshPreview(true);
		}
	}
}
