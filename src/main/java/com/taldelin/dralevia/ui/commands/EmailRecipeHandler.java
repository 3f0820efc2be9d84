/*
 * Opens the email dialog for what the user is working on: a shopping list from the shopping and
 * nutrition editor, or the selected or edited recipes, cookbooks, chapters and categories. It
 * first gathers the active contents into a descriptor list and refuses unsaved recipes. It then
 * decides whether anything can be mailed, from the type of the active editor or, failing that,
 * from the first selected content. Only then does it open EmailRecipeDialog with the gathered list
 * and any shopping list.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.Content;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.ShoppingList;
import com.dralevia.ui.Dialogs;
import com.dralevia.ui.EmailRecipeDialog;
import com.taldelin.dralevia.ui.editors.CategoryEditor;
import com.taldelin.dralevia.ui.editors.CategoryEditorInput;
import com.taldelin.dralevia.ui.editors.ChapterEditor;
import com.taldelin.dralevia.ui.editors.ChapterEditorInput;
import com.taldelin.dralevia.ui.editors.CookBookEditor;
import com.taldelin.dralevia.ui.editors.CookBookEditorInput;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditorInput;
import com.taldelin.dralevia.ui.editors.ShoppingAndNutritionEditor;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class EmailRecipeHandler extends AbstractHandler {
    

	/**
	 * Kept between runs; a run reassigns it only when an editor matches or contents are active.
	 */
	private Object selectedItem = null;
	private ShoppingList shoppingList = null;
	private Image emailIcon = PluginActivator.getDefault().getImage("email");
	
	public EmailRecipeHandler() {
		super();
	}

	public Object execute(ExecutionEvent event) {
		// Reset so a shopping list from a previous run is not mailed again.
		shoppingList = null;
		
		IWorkbench wb = PlatformUI.getWorkbench();
		IWorkbenchPage activePage = wb
				.getActiveWorkbenchWindow().getActivePage();
		ArrayList<Descriptor> sList = new ArrayList<Descriptor>();
		
		IEditorPart editor = ActiveContentHelper.getActiveEditor3(true);
		if (editor instanceof ShoppingAndNutritionEditor) {
			shoppingList = ((ShoppingAndNutritionEditor) editor)
					.getShoppingList();
			selectedItem = null;
			sList = new ArrayList<Descriptor>();
		} else {
			List<Content> cList = ActiveContentHelper.getActiveContents(true);
			if (cList != null && !cList.isEmpty()) {
				for (Content c : cList) {
				    if (c instanceof Recipe) {
				    	// A recipe without an id has not been saved. For example, with two
				    	// selected recipes where the second lacks an id, the user is asked to save
				    	// first and no dialog opens.
				    	if (((Recipe)c).getId() == null) {
					    	//need to save it first
					    	Dialogs.getInstance().showInfo(
					    			AppMessages.getMessage("save.first.email.title"),
					    			AppMessages.getMessage("save.first.email.msg"),
					    			emailIcon);
					    	return null;
				    	}
				    }
				    // Every active content is cast to Descriptor, not only recipes.
				    sList.add((Descriptor)c);
				}
				// The first content decides the check below when no editor matches.
				selectedItem = cList.get(0);
			}

		}
		boolean shouldOpen = false;
		// A matching editor overrides the selection and allows the dialog, even when the content
		// list is empty.
		if (editor != null) {
			if (editor instanceof RecipeEditor) {
				selectedItem = ((RecipeEditorInput) editor.getEditorInput())
						.getRecipe();
				shouldOpen = true;
			} else if (editor instanceof CookBookEditor) {
				selectedItem = ((CookBookEditorInput) editor.getEditorInput())
						.getCookBook();
				shouldOpen = true;
			} else if (editor instanceof ChapterEditor) {
				selectedItem = ((ChapterEditorInput) editor.getEditorInput())
						.getFolder();
				shouldOpen = true;
			} else if (editor instanceof CategoryEditor) {
				selectedItem = ((CategoryEditorInput) editor.getEditorInput())
						.getCategory();
				shouldOpen = true;
			} else if (editor instanceof ShoppingAndNutritionEditor) {
				shoppingList = ((ShoppingAndNutritionEditor) editor)
						.getShoppingList();
				selectedItem = null;
				shouldOpen = true;
			}
		}

		// without a matching editor, the selected content decides
		if (!shouldOpen) {
			// Null, a Menu, or anything that is not a cookbook, folder, recipe descriptor or
			// category gets the explanation dialog instead of the email dialog.
			if (selectedItem == null
					|| selectedItem instanceof Menu
					|| !((selectedItem instanceof CookBook)
							|| (selectedItem instanceof Folder)
							|| (selectedItem instanceof RecipeDescriptor)
							|| (selectedItem instanceof Category) )) {
				Dialogs.getInstance()
						.showInfo(
								AppMessages.getMessage("mail.recipe.title"),
								AppMessages.getMessage("mail.recipe.msg"), emailIcon);
				shouldOpen = false;
			} else {
				shouldOpen = true;
			}
		}
		
		if (shouldOpen ) {
			// The dialog receives sList, not selectedItem, so even with a recipe editor active the
			// list still comes from the active contents.
			EmailRecipeDialog dialog = new EmailRecipeDialog(activePage
					.getWorkbenchWindow().getShell(), sList, null, shoppingList);
			dialog.open();
		}
		return null;
	}

}
