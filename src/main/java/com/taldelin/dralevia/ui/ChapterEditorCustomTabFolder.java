/*
 * Tab folder that, after setSelection(int) switches to tab index 0, has its ChapterEditor load the
 * browser; selecting any other index only changes the tab.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.editors.ChapterEditor;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

public class ChapterEditorCustomTabFolder extends CTabFolder {
	
	private ChapterEditor editor = null;
	
	public ChapterEditorCustomTabFolder(Composite parent,int style,ChapterEditor editor) {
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
