package com.taldelin.dralevia.ui.ingredients;

import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.ui.editors.RecipeEditor;

import org.eclipse.jface.action.Action;

/**
 * Action to fetch recipe id.
 * 
 * 
 */
public final class RecipeIdAction extends Action {
	
	/** The editor. */
	private RecipeEditor editor;

	/**
	 * default constructor.
	 *
	 * @param editor1 editor
	 */
	public RecipeIdAction(final RecipeEditor editor1) {
		this.editor = editor1;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		Recipe recipe = editor.getRecipe();
		// The returned id is discarded, so running this has no visible effect other than failing
		// when the editor has no recipe.
		recipe.getId();
	}
}
