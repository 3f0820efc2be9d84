/*
 * JFace action that hands the add-to-folder work to AddToFolderBusyTask and runs it while SWT's
 * BusyIndicator shows a busy cursor on the current display.
 */
package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

class AddToFolderAction extends Action {
	
	RecipeView recipeView;

	AddToFolderAction(RecipeView recipeView) {
		super();
		this.recipeView = recipeView;
	}
	
	public void run() {
		Runnable runnable = new AddToFolderBusyTask(this);
		BusyIndicator.showWhile(Display.getCurrent(), runnable);
	}

}
