/*
 * Lets the cookbook editor fill its context menu each time the menu is about to open.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

class CookBookMenuListener implements IMenuListener {

	private CookBookEditor editor;

	CookBookMenuListener(CookBookEditor editor) {
		this.editor = editor;
	}

	public void menuAboutToShow(IMenuManager manager) {
		// The menu is rebuilt on every showing, so its entries can follow the current selection.
		editor.fillContextMenu(manager);
	}
}
