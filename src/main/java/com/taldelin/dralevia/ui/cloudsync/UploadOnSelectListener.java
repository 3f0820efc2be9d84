package com.taldelin.dralevia.ui.cloudsync;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

final class UploadOnSelectListener extends SelectionAdapter {
	private CloudSyncDialog page;

	 UploadOnSelectListener(final CloudSyncDialog cloudSyncPage) {
		page = cloudSyncPage;
	}

	 /**
	  * Resolves an email under a wait cursor, then shows the upload panel if that account is
	  * activated or the inactive-account panel otherwise.
	  */
	 public final void widgetSelected(final SelectionEvent se) {
		String email = page.accountEmail;
		final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

		// Set wait cursor
		Cursor waitCursor = new Cursor(page.getShell().getDisplay(), SWT.CURSOR_WAIT);
		try {
			// The finally block puts the default cursor back even if the account lookup throws.
			shell.setCursor(waitCursor);

			// If no email is known, use the address of the active cloud account.
			if (email == null || email.isEmpty()) {
				final SyncService syncService = ServiceFactory.getInstance().getSyncService();
				final CloudAccount ca = syncService.findActiveCloudAccount();
				if (ca != null) {
					email = ca.getEmailAddress();
				}
			}
		} finally {
			// Restore default cursor
			shell.setCursor(null);
		}

		// First check if account is activated (email may be null at this point)
		final SyncService syncService = ServiceFactory.getInstance().getSyncService();
		// Called even when no email could be found, so email may be null or empty here.
		final boolean accountActivated = syncService.isAccountActivated(email);

		if (accountActivated) {
			// Account is activated - show the upload panel
			page.clearContent(page.contentComposite);
			page.createActionPanel(page.contentComposite, AppMessages.getMessage("upload.recipes.to.cloud"),
					AppMessages.getMessage("upload.continue"), new LoginListener(page));
			page.contentComposite.layout();
		} else {
			// Account not found or not active - show message
			page.clearContent(page.contentComposite);
			page.createAccountInactivePanel(page.contentComposite);
			page.contentComposite.layout();
		}
	}
}
