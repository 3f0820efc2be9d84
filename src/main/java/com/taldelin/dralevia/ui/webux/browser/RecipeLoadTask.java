/*
 * Runnable that, when run, stores GetRecipeFunction.activeRecipe() in its owner's pendingRecipe
 * field.
 */
package com.taldelin.dralevia.ui.webux.browser;

final class RecipeLoadTask implements Runnable {
	private GetRecipeFunction owner = null;
	
	RecipeLoadTask(GetRecipeFunction owner) {
		super();
		this.owner = owner;
	}

	public void run() {
		owner.pendingRecipe = GetRecipeFunction.activeRecipe();
	}
}
