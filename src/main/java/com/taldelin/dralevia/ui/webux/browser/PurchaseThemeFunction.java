package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.ui.actions.OrderDialogs;
import com.taldelin.dralevia.ui.actions.ThemePurchase;
import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Shell;

/**
 * Handles the browser callback from the _purchaseTheme javascript.  Purchases
 * a theme, and if no dollar amount is placed, takes this to mean that
 * the theme is free, and it can be applied directly.
 */
public final class PurchaseThemeFunction extends BrowserFunction {
	
	private Shell shell;
	
	public PurchaseThemeFunction(Browser browser, Shell shell) {
		super(browser, "_purchaseTheme");
		this.shell = shell;
	}
	
	@Override
	public Object function(Object[] arguments) {
		// Returns FALSE only for a wrong argument count. Otherwise TRUE, even when a negative
		// amount leads to neither branch.
		if (arguments.length != 4) return Boolean.FALSE;
		
		String name = arguments[0].toString();
		String path = arguments[1].toString();
		String dollarAmount = arguments[2].toString();
		boolean charge = Boolean.parseBoolean(arguments[3].toString());
		double amount = 0D;

		// Only text containing "$" is parsed, so "$2.99" gives 2.99. "2.99" or "Free" stay at 0
		// and the theme is applied as free. A "$" with a non-number throws NumberFormatException.
		if (dollarAmount.contains("$")) {
			amount = Double.valueOf(dollarAmount.replace("$", ""));
		}

		// Paid themes go through the order dialog; free ones are applied directly
		if (amount > 0D) {
			ThemePurchase themePurchase = new ThemePurchase(path, name, false);
			OrderDialogs.openOrderDialog(shell, amount,
					AppMessages.getMessage("purchase.theme.description", name),
					AppMessages.getMessage("purchase.theme.aggreement"), AppMessages.getMessage("purchase.theme.message"),
					charge, false, themePurchase);
		} else if (amount == 0D) {
			ThemePurchase themePurchase = new ThemePurchase(path, name, false);
			themePurchase.sendOrder(null, null);
		}
		
		return Boolean.TRUE;
	}

}
