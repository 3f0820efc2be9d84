package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Ingredient;

/**
 * Runs on the UI thread after DelayedRefreshThread's delay and asks that thread's provider to
 * refresh the recipe named by the ingredient's recipe descriptor id.
 */
class RefreshRunnable implements Runnable {
	
	private DelayedRefreshThread thread;
	private final Ingredient ingredient;

	RefreshRunnable(DelayedRefreshThread thread, Ingredient ingredient) {
		this.thread = thread;
		this.ingredient = ingredient;
	}

	@Override
	public void run() {
		thread.provider.refreshRecipe(ingredient.getRecipeDescriptor().getId());
	}
}
