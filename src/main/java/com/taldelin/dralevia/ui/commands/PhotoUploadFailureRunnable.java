/*
 * Shows an error-icon message box with the localized photo-insert failure text; PhotoUploadTask
 * runs it through Display.syncExec after an exception, so the box opens on the UI thread.
 */
package com.taldelin.dralevia.ui.commands;

import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.swt.SWT;

class PhotoUploadFailureRunnable implements Runnable {
	
	private PhotoUploadTask owner;
	
	PhotoUploadFailureRunnable(final PhotoUploadTask p) {
		this.owner = p;
	}

	@Override
	public void run() {
		NotificationService.getInstance().showMessageBox(
				AppMessages.getMessage("error"),
				AppMessages.getMessage("insert.photo.failure.msg"),
				SWT.ICON_ERROR);
	}
}
