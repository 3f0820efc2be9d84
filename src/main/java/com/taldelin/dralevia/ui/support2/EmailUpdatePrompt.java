/*
 * Runnable that asks a yes/no question quoting the account's email address. On answer 1 it opens
 * the email verification dialog through the controller of the owning CloudVerifyThread, so owner
 * and its controller must be set before run.
 */
package com.taldelin.dralevia.ui.support2;

import com.taldelin.dralevia.sync.model.CloudAccount;
import com.dralevia.ui.Dialogs;
import com.taldelin.dralevia.ui.messages.AppMessages;

final class EmailUpdatePrompt implements Runnable {

	private CloudVerifyThread owner;
	private final CloudAccount account;
	
	EmailUpdatePrompt( CloudVerifyThread owner, CloudAccount account ) {
		this.owner = owner;
		this.account = account;
	}
	
	@Override
	public final void run() {
		int answer = Dialogs.getInstance().askYesNo( AppMessages.getMessage(
			"update.email.prompt.title" ), AppMessages.getMessage( "update.email.prompt.msg", account.getEmailAddress() ));
		
		// 1 means the user answered No: the address is to be changed
		if( answer == 1 ) {
			owner.controller.showEmailVerifyDialog();
		}
	}
}
