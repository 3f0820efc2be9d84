package com.taldelin.dralevia.ui.cloudsync;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Closes the cloud sync dialog (cancel and close buttons of its panels).
 */
final class DialogCloseListener extends SelectionAdapter {
	private CloudSyncDialog page;

	DialogCloseListener(final CloudSyncDialog cloudSyncPage) {
		page = cloudSyncPage;
	}

	/**
	 * Every button this listener is attached to simply closes the dialog, whatever panel is shown.
	 */
	public final void widgetSelected(final SelectionEvent se) {
		page.close();
	}
}
