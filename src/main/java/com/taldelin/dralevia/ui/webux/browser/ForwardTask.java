/*
 * Runnable that KeyValueForwardFunction posts to the UI thread; it asks the ToolbarController to
 * navigate forward from the site of that function's editor.
 */
package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.ui.support2.ToolbarController;

final class ForwardTask implements Runnable {
	private KeyValueForwardFunction forward = null;
	
	ForwardTask(KeyValueForwardFunction forward) {
		super();
		this.forward = forward;
	}

	public void run() {
		ToolbarController controller = ToolbarController.getInstance();
		controller.navigateForward(forward.editor.getSite());
	}
}
