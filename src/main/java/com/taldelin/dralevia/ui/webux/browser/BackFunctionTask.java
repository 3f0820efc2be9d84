package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.ui.support2.ToolbarController;

/**
 * Runnable to execute async in order to navigate back.
 */
final class BackFunctionTask implements Runnable {

	private BackFunction backFunction;
	
	BackFunctionTask(BackFunction backFunction) {
		this.backFunction = backFunction;
	}
	
	@Override
	public final void run() {
		// Uses the editor given to the BackFunction constructor. A null editor there would fail
		// here on the UI thread.
		ToolbarController.getInstance().navigateBack(backFunction.editorPart.getSite());
	}
	
}
