/*
 * Gathers the RecipeDescriptor objects behind the selected tree items and asks PrintHandler to
 * confirm the print choice on the view's shell. If confirmed, it opens RecipeView.printPreview for
 * them.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.ui.commands.PrintHandler;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.TreeItem;

class PrintRecipesAction extends Action {
	
	private RecipeView recipeView;

	PrintRecipesAction(RecipeView recipeView) {
		super();
		this.recipeView = recipeView;
	}
	
	public void run() {
		
		ArrayList<RecipeDescriptor> descros = new ArrayList<RecipeDescriptor>();

		for (TreeItem i : this.recipeView.treeViewer.getTree().getSelection()) {
			if (i.getData() != null) {
				if (i.getData() instanceof RecipeDescriptor) {
					descros.add((RecipeDescriptor) i.getData());
				}
			}
		}

		// When confirmPrintChoice returns false, no preview is opened.
		if (!PrintHandler.confirmPrintChoice(descros, this.recipeView
				.getSite().getShell())) {
			return;
		}
		
		RecipeView.printPreview(descros);
	}

}
