/*
 * Shows an error message box with the localized publish-failure title and text;
 * RecipeShareListener.showPublishError runs it on the UI thread through Display.syncExec.
 */
package com.taldelin.dralevia.ui.ingredients;

import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.swt.SWT;

final class PublishFailureNotifier implements Runnable {

	private RecipeShareListener owner;

	PublishFailureNotifier(RecipeShareListener owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		NotificationService.getInstance();
		NotificationService.showMessageBox(AppMessages.getMessage("publish.failed.title"),
				AppMessages.getMessage("publish.failed.msg"),
				SWT.ICON_ERROR);
	}
}
