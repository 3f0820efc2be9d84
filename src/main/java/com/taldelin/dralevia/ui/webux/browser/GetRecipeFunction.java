/*
 * Registers _kv_getRecipe in an SWT Browser so page script can fetch a recipe by id through
 * KitchenViewAPI. A UI-thread task runs first, and if pendingRecipe then has the requested id,
 * that in-memory recipe is returned instead of the stored one.
 */
package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.support.KitchenViewAPI;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditor;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public final class GetRecipeFunction extends BrowserFunction {
	/**
	 * Compared only by id; a mismatch falls back to the stored recipe.
	 */
	Recipe pendingRecipe = null;
	
  public GetRecipeFunction(Browser browser) {
		super(browser, "_kv_getRecipe");
	}

	public Object function(Object[] arguments) {
		if( arguments.length == 0 ) return null;
		try {
			// A non-numeric argument throws NumberFormatException and yields null.
			Long id = Long.parseLong(arguments[0].toString());
			KitchenViewAPI api = new KitchenViewAPI();
			// need to see if there is an open and active recipe in editor
			Display.getDefault().syncExec(new RecipeLoadTask(this));
			if( pendingRecipe != null && id.equals(pendingRecipe.getId()) ) {
				return api.getRecipe(pendingRecipe,false);
			}
			
			return api.getRecipe(id.longValue(), false);
		} catch( NumberFormatException nfe ) {
			// ignore because no valid id was sent in and we can not reply what is being requested
		}
		
		return null;
	}
	
	/**
	 * Returns a recipe only when the cookbook's nested active editor is a RecipeEditor with
	 * unsaved changes.
	 */
	protected static Recipe activeRecipe() {
		Recipe recipe = null;
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window.getActivePage();
		IEditorPart editor = page.getActiveEditor();
		if( editor == null ) return null;
		if( !(editor instanceof AbstractCookBookEditor) ) return null;
		AbstractCookBookEditor cookbook = (AbstractCookBookEditor)editor;
		editor = cookbook.getActiveEditor();
		if( editor == null ) return null;
		if( editor instanceof RecipeEditor ) {
			RecipeEditor recipeEditor = (RecipeEditor)editor;
			if( !recipeEditor.isDirty() ) return null;
			recipe = recipeEditor.buildRecipe();
			// The built recipe takes the editor's chapter id as its parent.
			recipe.setParentId(recipeEditor.getChapterId());
		}
		
		return recipe;
	}

}
