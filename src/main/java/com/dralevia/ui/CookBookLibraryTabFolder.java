package com.dralevia.ui;

import com.taldelin.dralevia.ui.editors.CookBookLibraryEditor;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

/**
 * Custom Tab folder that refreshes the library editor preview when the first tab is activated.
 * 
 */

public class CookBookLibraryTabFolder extends CTabFolder {
	
	private CookBookLibraryEditor libraryEditor = null;
	
	public CookBookLibraryTabFolder(Composite parent, int style, CookBookLibraryEditor libraryEditor) {
		super( parent, style);
		this.libraryEditor = libraryEditor;
	}
	
    public void setSelection(int index) 
    {
        // Unlike the cook book folder, there is no early return, so reselecting tab 0 refreshes
        // the library preview every time.
        super.setSelection( index);
		if ( index == 0)
			libraryEditor.refreshPreview();
    }
 }
