/*
 * Background progress job that rebuilds the shopping list for the editor's input, which may be a
 * Menu or a recipe descriptor. It clears the current items, then loads a copy of the menu or
 * recipe into the editor. After that it hands UI updates to the display thread with syncExec,
 * first the shopping list and then the nutrition facts. The cancel flag is checked before each
 * stage, and the monitor advances one unit per stage, three in all.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.actions.CookbookActions;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

class ShoppingListLoader implements IRunnableWithProgress
{
	ShoppingAndNutritionEditor editor;

	ShoppingListLoader(ShoppingAndNutritionEditor editor)
	{
		super();
		this.editor = editor;
	}

	public void run(IProgressMonitor monitor)
	{
		Descriptor desc = (Descriptor) editor.input;

		// Clear the items of the shopping list
		if (editor.shoppingList != null)
		{
			editor.shoppingList.setItems(new ArrayList<>());
		}
		/* Here we handle a menu */
		if (desc instanceof Menu)
		{
			if (monitor.isCanceled())
			{
				return;
			}
			Menu menu = CookbookActions.copyMenu((Menu) desc, new ArrayList<Ingredient>(((Menu) desc).getIngredients()));
			editor.loadShoppingList(menu, monitor);
		}
		// Here we handle a recipe descriptor object
		else if (desc instanceof RecipeDescriptor)
		{
			RecipeDescriptor rdesc = (RecipeDescriptor) editor.input;
			// A full Recipe input is copied directly, while a bare descriptor is looked up by its
			// id through the recipe service.
			Recipe recipe = (desc instanceof Recipe) ? CookbookActions.copyRecipe((Recipe) desc) : ServiceFactory
					.getInstance().getRecipeService().findRecipe(rdesc.getId());

			if (monitor.isCanceled())
			{
				return;
			}
			editor.loadShoppingList(recipe, monitor);
		}
		monitor.worked(1);

		// Post the new shopping list items to the UI
		monitor.setTaskName("Preparing Shopping List");
		if (monitor.isCanceled())
		{
			return;
		}
		// syncExec blocks this thread until the UI task finishes, so the shopping list is always
		// posted before nutrition facts are built.
		Display.getDefault().syncExec(new ShoppingListUpdateTask(this, monitor));
		monitor.worked(1);

		// Post the Nutrition Facts to the UI
		monitor.setTaskName("Preparing Nutrition facts");
		if (monitor.isCanceled())
		{
			return;
		}
		Display.getDefault().syncExec(new NutritionUpdateTask(this, monitor));
		monitor.worked(1);
		monitor.done();
	}
}
