/*
 * Runnable that shows an information notice for a finished HTML export, taking its title and
 * message from the message bundle and filling the message with the workspace parent folder path.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.support.FileLocations;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.messages.AppMessages;

/**
 * Presents a notification signaling successful export of recipes to disk.
 */
class ShowExportSuccessRunnable implements Runnable {
	private ExportRecipesRunnable owner;
	ShowExportSuccessRunnable(ExportRecipesRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		NotificationService.getInstance().showInfo(
				AppMessages.getMessage("export.html.title"),
				AppMessages.getMessage("export.html.msg",
						FileLocations.WORKSPACE_PARENT_FOLDER_PATH), null);
	}
}
