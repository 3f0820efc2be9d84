package com.taldelin.dralevia.ui.webux.browser;

/**
 * Closes the owning function's dialog callback on the UI thread, and skips it when no callback was
 * supplied.
 */
final class PatSaveRunnable implements Runnable {
	
	private PatSaveFunction owner;
	
	PatSaveRunnable(PatSaveFunction owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		
		if (owner.callback != null) {
			owner.callback.close();
		}
	}
}
