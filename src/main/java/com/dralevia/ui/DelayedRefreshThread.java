/*
 * Waits about a second on its own thread, then queues a RefreshRunnable on the default display's
 * UI thread to refresh the ingredient's recipe.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Ingredient;

import org.eclipse.swt.widgets.Display;

class DelayedRefreshThread extends Thread {
	
	ColumnEditorProvider provider;
	private final Ingredient ingredient;

	DelayedRefreshThread(ColumnEditorProvider provider, Ingredient ingredient) {
		this.provider = provider;
		this.ingredient = ingredient;
	}

	@Override
	public void run() {
		try {
			sleep(1000);
		} catch (InterruptedException e) {
		}
		Display.getDefault().asyncExec(new RefreshRunnable(this, ingredient));
	}
}
