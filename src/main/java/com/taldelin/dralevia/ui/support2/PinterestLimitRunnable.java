/*
 * When run, shows the limit-exceeded dialog with the given button labels and stores the chosen
 * result in the owner's buttonResult field, where it stays after the runnable ends.
 */
package com.taldelin.dralevia.ui.support2;

import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.Dialogs;

final class PinterestLimitRunnable implements Runnable {
	private EditorManager owner;
	private final String[] options;

	PinterestLimitRunnable(final EditorManager owner, final String[] options) {
		this.owner = owner;
		this.options = options;
	}

	@Override
	public final void run() {
		owner.buttonResult = Dialogs.getInstance()
				.showDialog(AppMessages.getMessage("pinterest.api.limit.exceed.title"),
						AppMessages.getMessage("pinterest.api.limit.exceed.msg"), null,
						options);
	}
}
