package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.CookBook;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.swt.graphics.Image;

/**
 * Completes a cookbook export.
 * <p>
 * Responsibilities:
 * <ul>
 *   <li>Remove the cookbook from the handler.</li>
 *   <li>Notify the user when the flag is set.</li>
 *   <li>Otherwise store the given export path on the handler.</li>
 * </ul>
 */
class ExportDraleviaFinishRunnable implements Runnable {
	private ExportCookbookTask owner;
	private final CookBook cookBook;
	private final boolean success;
	private final Image image;
	private final String exportPath;

	ExportDraleviaFinishRunnable(ExportCookbookTask owner, CookBook cookBook,
			boolean success, Image image, String exportPath) {
		this.owner = owner;
		this.cookBook = cookBook;
		this.success = success;
		this.image = image;
		this.exportPath = exportPath;
	}

	/**
	 * Must run on the UI thread, since it touches the handler state and shows a notification.
	 */
	@Override
	public void run() {
		// The cookbook is removed from the handler before either outcome is handled.
		owner.handler.removeTransportBook(cookBook);
		if (success) {
			NotificationService.getInstance().showInfo(
					AppMessages.getMessage("finished"),
					AppMessages.getMessage("export.dralevia.success.msg"), image);
		} else {
			// exportPath is stored only when success is false.
			owner.handler.exportPath = exportPath;
		}
	}
}
