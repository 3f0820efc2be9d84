package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.support2.ToolbarController;

import org.eclipse.jface.action.Action;

/**
 * An action which hands the editor's site to the toolbar controller.
 */
class OpenSettingsAction extends Action {

	/**
	 * The action hands the editor's site to the shared controller to navigate forward.
	 */
	OpenSettingsAction(RecipeEditor parent) {
		this.editor = parent;
	}

	private RecipeEditor editor;

	/** {@inheritDoc} */
	@Override
	public void run() {
		ToolbarController t = ToolbarController.getInstance();
		t.navigateForward(editor.getSite());
	}
}
