/*
 * Tab folder that, after a programmatic setSelection(int) chooses tab index 0, asks its
 * CategoryEditor to load the browser; other indexes only change the tab.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.editors.CategoryEditor;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

public class CategoryEditorCustomTabFolder extends CTabFolder {
	
	private CategoryEditor editor = null;
	
	public CategoryEditorCustomTabFolder(Composite parent,int style,CategoryEditor editor) {
		super(parent,style);
		this.editor = editor;
	}
	
	@Override
	public void setSelection(int index) {
		super.setSelection(index);
		if(index == 0) {
			editor.loadBrowser();
		}
	}

}
