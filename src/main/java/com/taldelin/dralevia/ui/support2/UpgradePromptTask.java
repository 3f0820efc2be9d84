/*
 * Lets a worker thread hand CaptureLimits.promptUpgrade to the UI thread through Display.syncExec,
 * keeping the account for the call.
 */
package com.taldelin.dralevia.ui.support2;

import com.taldelin.dralevia.sync.model.CloudAccount;

final class UpgradePromptTask implements Runnable {

	private final CloudAccount account;
	
	UpgradePromptTask( CloudAccount account ) {
		this.account = account;
	}
	
	@Override
	public final void run() {
		CaptureLimits.promptUpgrade( account );
	}
}
