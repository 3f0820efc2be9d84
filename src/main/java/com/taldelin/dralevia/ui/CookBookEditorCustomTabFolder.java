/*
 * Tab folder for the cookbook editor that asks the editor to reload its browser whenever the first
 * tab is selected through setSelection(int).
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.editors.CookBookEditor;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

public class CookBookEditorCustomTabFolder extends CTabFolder {

	private CookBookEditor editor = null;
	
	public CookBookEditorCustomTabFolder(Composite parent, int style, CookBookEditor editor) {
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
