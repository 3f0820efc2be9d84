/*
 * Action whose run builds a DeleteActionTask from this action and executes it through
 * BusyIndicator.showWhile on the current display, showing a busy cursor until the task returns.
 */
package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

public class DeleteAction extends Action {
	RecipeView recipeView;

	public DeleteAction(RecipeView view) {
		this.recipeView = view;
	}

	@Override
	public void run() {
		DeleteActionTask task = new DeleteActionTask(this);
		BusyIndicator.showWhile(Display.getCurrent(), task);
	}
}
