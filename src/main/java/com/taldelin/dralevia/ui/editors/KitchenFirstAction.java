/*
 * Action that calls ToolbarController's back navigation for the kitchen recipe editor's workbench
 * site each time it runs.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.support2.ToolbarController;

import org.eclipse.jface.action.Action;

class KitchenFirstAction extends Action
{
	private KitchenViewRecipeEditor editor;

	public KitchenFirstAction(KitchenViewRecipeEditor editor)
	{
		super();
		this.editor = editor;
	}

	@Override
	public void run()
	{
		ToolbarController.getInstance();
		ToolbarController.navigateBack(editor.getSite());
	}

}
