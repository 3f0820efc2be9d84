/*
 * Thread that only runs AppMaintenance.runAsyncMaintenance, away from the thread that starts it.
 */
package com.taldelin.dralevia.ui.support2;

final class ThemeRefreshThread extends Thread {
	@Override
	public void run() {
		AppMaintenance.runAsyncMaintenance();
	}
}
