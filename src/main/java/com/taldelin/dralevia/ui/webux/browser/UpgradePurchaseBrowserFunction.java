package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.ui.actions.BillingDialog;
import com.taldelin.dralevia.ui.actions.DraleVia12Upgrade;
import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Shell;

/**
 * Upgrade button of the pages shown during the test drive or to club (trial) members: opens the
 * billing form for the upgrade, as the test drive dialog does. The upgrade is only installed once
 * the payment goes through.
 */
public final class UpgradePurchaseBrowserFunction extends BrowserFunction {

	private Shell shell = null;

	public UpgradePurchaseBrowserFunction(Browser browser, Shell shell) {
		// Name the page script calls; arguments from the page are ignored.
		super(browser, "_upgradePurchase");
		this.shell = shell;
	}

	@Override
	public Object function(Object[] arguments) {
		// A new bill factory and dialog are made for each click.
		DraleVia12Upgrade billFactory = new DraleVia12Upgrade();
		BillingDialog dialog = new BillingDialog(shell, AppMessages.getMessage("upgrade.to.dralevia.12.aggreement"),
				AppMessages.getMessage("upgrade.to.dralevia.12.message"), 59.95,
				AppMessages.getMessage("upgrade.to.dralevia.12.description"), billFactory);
		dialog.open();
		// The page receives null.
		return null;
	}
}
