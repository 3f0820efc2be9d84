/*
 * When run, shows the invalid-user dialog with the given button labels and discards the choice, so
 * nothing is written to the owner.
 */
package com.taldelin.dralevia.ui.support2;

import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.Dialogs;

final class PinterestInvalidUserRunnable implements Runnable {
	private EditorManager owner;
	private final String[] options;

	PinterestInvalidUserRunnable(final EditorManager owner, final String[] options) {
		this.owner = owner;
		this.options = options;
	}

	@Override
	public final void run() {
		Dialogs.getInstance()
				.showDialog(AppMessages.getMessage("pinterest.api.invalid.user.title"),
						AppMessages.getMessage("pinterest.api.invalid.user.msg"), null,
						options);
	}
}
