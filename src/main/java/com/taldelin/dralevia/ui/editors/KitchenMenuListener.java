/*
 * Rebuilds the kitchen editor's context menu just before it appears, by passing the menu manager
 * to the editor's fillContextMenu.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

class KitchenMenuListener implements IMenuListener
{
	private KitchenViewRecipeEditor editor;

	KitchenMenuListener(KitchenViewRecipeEditor editor)
	{
		this.editor = editor;
	}

	@Override
	public void menuAboutToShow(IMenuManager manager)
	{
		editor.fillContextMenu(manager);
	}
}
