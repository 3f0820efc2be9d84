/*
 * Opens the workbench installation dialog on the owning about dialog's shell for the active
 * workbench window, with the about dialog set as its modal parent.
 */
package com.taldelin.dralevia.ui.commands;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.about.InstallationDialog;

class AboutDialogRunnable implements Runnable {
	private AboutDialog owner;

	AboutDialogRunnable(final AboutDialog aboutDialog) {
		this.owner = aboutDialog;
	}

	@Override
	public void run() {
		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		InstallationDialog installDialog = new InstallationDialog(owner
				.getShell(), window);

		installDialog.setModalParent(owner);
		installDialog.open();
	}
}
