/*
 * A tab folder that reloads the recipe editor's browser whenever the first tab is selected through
 * setSelection(int).
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.editors.RecipeEditor;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

public class RecipeEditorCustomTabFolder extends CTabFolder {

	private RecipeEditor editor = null;

	public RecipeEditorCustomTabFolder(Composite parent, int style,
			RecipeEditor editor) {
		super(parent, style);
		this.editor = editor;
	}

	public void setSelection(int index) {
		super.setSelection(index);
		if (0 == index) {
			editor.loadBrowser();
		}
	}
}
