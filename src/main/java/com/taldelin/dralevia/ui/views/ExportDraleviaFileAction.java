/*
 * Runs the export-Dralevia-recipe-file command by its id through ActiveContentHelper, scoped to
 * the RecipeView's workbench site. The action itself reads no selection.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import org.eclipse.jface.action.Action;

class ExportDraleviaFileAction extends Action {
	
	private RecipeView recipeView;

	ExportDraleviaFileAction(RecipeView recipeView) {
		super();
		this.recipeView = recipeView;
	}
	
	public void run() {
		ActiveContentHelper.executeCommandForSite(
				"com.taldelin.dralevia.ui.commands.exportDraleviaRecipeFileCommand", this.recipeView.getSite());
	}

}
