package com.dralevia.ui;

import com.taldelin.dralevia.ui.editors.CookBookEditor;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

/**
 * Custom Tab folder that refreshes the editor preview when the first tab is activated.
 * 
 */

public class CookBookTabFolder extends CTabFolder {
	
	private CookBookEditor editor = null;
	
	public CookBookTabFolder(Composite parent, int style, CookBookEditor editor) {
		super( parent, style);
		this.editor = editor;
	}
	
    public void setSelection(int index) 
    {
		// Reselecting the current tab returns early, so the preview is not refreshed again for a
		// tab that is already shown.
		int selection = this.getSelectionIndex();
		if ( selection == index)
			return;
		
        super.setSelection( index);
		// Only selecting tab 0 triggers a refresh; other tabs just switch.
		if ( index == 0)
			editor.refreshPreview();
    }
 }
