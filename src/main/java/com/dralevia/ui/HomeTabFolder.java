/*
 * Tab folder that ignores requests to reselect the current tab and has the home editor reload its
 * page whenever the first tab becomes selected.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.editors.MenuHomeEditor;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

public class HomeTabFolder extends CTabFolder {

	private MenuHomeEditor homeEditor = null;

	public HomeTabFolder(Composite parent, int style, MenuHomeEditor view) {
		super(parent, style);
		homeEditor = view;
	}

	@Override
	public void setSelection(int index) {

		if (this.getSelectionIndex() == index) {
			return;// dont' allow selecting the same tab.
		} else {
			super.setSelection(index);
			// The reload runs after super.setSelection, so the first tab is already current when
			// the page reloads.
			if (index == 0) {
				homeEditor.reloadPage();
			}
		}
	}
	
	
}
