/*
 * Closes the workbench on the UI thread once the full update is staged.
 */
package com.taldelin.dralevia.ui.callbacks;

import org.eclipse.ui.PlatformUI;

final class ShutdownWorkbenchRunnable implements Runnable {
	@Override
	public final void run() {
		PlatformUI.getWorkbench().close();
	}
}
