package com.taldelin.dralevia.ui.ingredients;

import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import org.eclipse.jface.action.Action;

/**
 * delegate action for opening a view
 * 
 * 
 */
public final class OpenViewAction extends Action {

	/** The view id. */
	private String viewId;
	
	/** The editor. */
	private RecipeEditor editor;
	
	/**
	 * creates open view action.
	 * 
	 * @param editor1 editor of this recipe
	 * @param viewId1 view id
	 */
	public OpenViewAction(final RecipeEditor editor1, final String viewId1) {
		this.editor = editor1;
		this.viewId = viewId1;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		// Runs the command named by viewId in this editor's site context, so the view opens in the
		// window that holds the recipe.
		ActiveContentHelper.executeCommandForSite(viewId, editor.getSite());
	}
}
