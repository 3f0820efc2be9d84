/*
 * Collects the Descriptor objects behind the selected tree items of the RecipeView and passes them
 * to ActiveContentHelper.exportHtml. Items with null or non-Descriptor data are skipped, so an
 * empty selection passes an empty list.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.TreeItem;

class ExportDescriptorsAction extends Action {
	
	private RecipeView recipeView;

	ExportDescriptorsAction(RecipeView recipeView) {
		super();
		this.recipeView = recipeView;
	}
	
	public void run() {
		
		TreeItem[] selection = this.recipeView.treeViewer.getTree().getSelection();
		
		ArrayList<Descriptor> recipes = new ArrayList<Descriptor>();
		
		for (TreeItem i : selection) {
			if (i.getData() != null) {
				if (i.getData() instanceof Descriptor) {
					recipes.add((Descriptor) i.getData());
				}
			}
		}

		ActiveContentHelper.exportHtml(recipes);
	}

}
