/*
 * Runs the export-text-file command by its id through ActiveContentHelper, scoped to the
 * RecipeView's workbench site. The action itself reads no selection.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import org.eclipse.jface.action.Action;

class ExportTextFileAction extends Action {
	
	private RecipeView recipeView;

	ExportTextFileAction(RecipeView recipeView) {
		super();
		this.recipeView = recipeView;
	}
	
	public void run() {

		ActiveContentHelper.executeCommandForSite(
				"com.taldelin.dralevia.ui.commands.exportTextFileCommand", this.recipeView.getSite());
	}

}
