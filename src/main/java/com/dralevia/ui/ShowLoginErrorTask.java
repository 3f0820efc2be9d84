/*
 * Shows the login exception's message in an info box on the UI thread, titled from the key wait.
 * The message is null if the exception carries none.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.messages.AppMessages;

class ShowLoginErrorTask implements Runnable {

	private LoginThread loginThread;
	private final Exception error;

	ShowLoginErrorTask(LoginThread loginThread, Exception error) {
		this.loginThread = loginThread;
		this.error = error;
	}

	@Override
	public void run() {
		NotificationService.getInstance().showInfo(AppMessages.getMessage("wait"),
				error.getMessage(), null);
	}

}
