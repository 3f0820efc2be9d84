/*
 * Runs the startup sequence once, on the first hide notification or the first refresh, whichever
 * comes first; show notifications and all later calls do nothing.
 */
package com.taldelin.dralevia.ui.support2;

import com.taldelin.dralevia.ui.callbacks.ToolbarListener;

public final class SessionDoneListener implements ToolbarListener {
	private boolean done = false;

	@Override
	public final void setVisible(boolean visible) {
		if (done || visible) {
			return;
		}

		StartupController.getInstance().runStartupSequence();
		done = true;
	}

	@Override
	public final void refresh() {
		if (!done) {
			StartupController.getInstance().runStartupSequence();
		}
		done = true;
	}
}
