package com.taldelin.dralevia.ui.cloudsync;

import com.dralevia.ui.PinterestImportController;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener that closes the dialog and prompts for the Pinterest import again.
 */
final class CloseAndResetListener2 extends SelectionAdapter {
	private CloudSyncDialog page;

	CloseAndResetListener2(final CloudSyncDialog cloudSyncPage) {
		page = cloudSyncPage;
	}

	/**
	 * Closes the dialog first, then prompts for the Pinterest import.
	 */
	public final void widgetSelected(final SelectionEvent event) {
		page.close();
		PinterestImportController.getInstance();
		PinterestImportController.promptPinterestImport(true);
	}
}
