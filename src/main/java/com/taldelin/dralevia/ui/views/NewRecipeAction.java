/*
 * Opens recipes from the recipe view. With exactly one selected item it opens that item in an
 * editor; with several it does nothing. With no selection it uses the bookshelf's first selected
 * element instead. For a cookbook, category, menu or string entry it runs the new-recipe command;
 * for any other element it opens an editor.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.ui.support2.ActiveContentHelper;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;

class NewRecipeAction extends Action
{
	private RecipeView view;

	NewRecipeAction(RecipeView view)
	{
		this.view = view;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run()
	{
		List selections = view.getSelections();
		if (selections.isEmpty())
		{
			// Use the selection of the bookshelf
			BookshelfView bv = PerspectiveManager.getBookshelfView();
			// Without an open bookshelf view there is nothing to fall back on.
			if (bv == null)
				return;

			StructuredSelection ss = (StructuredSelection) (bv.getViewer().getSelection());
			if (ss.isEmpty())
				return;

			Object entry = ss.getFirstElement();
			// These are container-like entries, so a new recipe is created instead of opening the
			// entry itself.
			if (entry instanceof CookBook || entry instanceof Category || entry instanceof Menu || entry instanceof java.lang.String)
			{
				ActiveContentHelper.executeCommandForSite(
							"com.taldelin.dralevia.ui.commands.recipeNewCommand", view.getSite());
			}
			else
			{
				view.recipeMover.openEditor(entry);
			}
		}
		else
		{

			// Multiple selections are ignored, so the loop below opens at most one item.
			if (selections.size() > 1)
				return;

			for (Object s : selections)
			{
				view.recipeMover.openEditor(s);
			}
		}
	}
}
