/*
 * Plain data holder for one account choice, filled field by field by the setup dialog's factory
 * method.
 */
package com.dralevia.ui;

import org.eclipse.swt.graphics.Image;

class AccountEntry {
	String label;
	Image icon;
	String host;
	int port;
	boolean enabled;
	boolean useSsl;
	private AccountSetupDialog dialog;
	
	public AccountEntry(AccountSetupDialog dialog) {
		super();
		this.dialog = dialog;
	}
}
