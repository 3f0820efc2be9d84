/*
 * Tab folder that, when setSelection(int) selects index 0, first switches the tab and then asks
 * its CategoryHomeEditor to load the browser; other indexes skip that step.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.editors.CategoryHomeEditor;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

public class CategoryHomeEditorCustomTabFolder extends CTabFolder {
	
	private CategoryHomeEditor editor = null;
	
	public CategoryHomeEditorCustomTabFolder(Composite parent,int style,CategoryHomeEditor editor) {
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
