/*
 * Tab folder for the cookbook library editor; selecting index 0 through setSelection(int) makes
 * the editor reload its browser, while selecting any other tab only changes the selection.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.editors.CookBookLibraryEditor;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

public class CookBookLibraryEditorCustomTabFolder extends CTabFolder {

	private CookBookLibraryEditor editor = null;
	
	public CookBookLibraryEditorCustomTabFolder(Composite parent, int style, CookBookLibraryEditor editor) {
		super(parent, style);
		this.editor = editor;
	}

	public void setSelection(int index) {
		super.setSelection(index);
		if (index == 0) {
			//reload the browser when the first tab is selected
			editor.loadBrowser();
		}
	}
	
}
