/*
 * Handles a page's request to buy a desktop theme, using the same steps as the cookbook purchase.
 * It parses the title, id, dollar-prefixed price and credit flag, then checks the active account's
 * cookbook credits. A paid theme not covered by credits opens an order dialog on the stored shell
 * with a ThemePurchase attached. A free theme or a credit purchase sends its order directly.
 */
package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.ui.actions.OrderDialogs;
import com.taldelin.dralevia.ui.actions.ThemePurchase;
import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Shell;

/**
 * BrowserFunction called to effect purchase of desktop application themes
 * 
 */
public final class BuyThemeFunction extends BrowserFunction {
  private Shell shell = null;
	
	public BuyThemeFunction(Browser browser, Shell shell) {
		super(browser, "_oneClickBuyTheme");
		this.shell = shell;
	}

	public Object function(Object[] arguments) {
		// Calls without exactly four arguments are rejected with false.
		if( arguments.length != 4 ) return Boolean.FALSE;
		
		String title = arguments[0].toString();
		String uuid = arguments[1].toString();
		String strPrice = arguments[2].toString();
		String strCredit = arguments[3].toString();
		boolean purchaseWithCredit = Boolean.parseBoolean(strCredit);
		
		double price = 0.0;
		// Without a dollar sign the price stays 0.0 and the theme is ordered as free.
		if( strPrice.contains("$") ) {
			strPrice = strPrice.replace("$", "");
			price = Double.valueOf(strPrice);
		}

		// if credits greater than zero then we will offer to use credits
		// only if user has set desire in browser to use credits
		if( purchaseWithCredit ) {
			SyncService service = ServiceFactory.getInstance().getSyncService();
			CloudAccount acc = service.findActiveCloudAccount();
			if( acc != null ) {
				if( acc.getAccountId() != null ) {
					int credits = service.getCookbookCredits(acc.getAccountId());
					// The credit check reads the account's cookbook credits, and a count of zero
					// clears the browser's flag.
					purchaseWithCredit = credits > 0;
				}
			}			
		}
		
		if( price != 0.0 && !purchaseWithCredit ) {
			ThemePurchase action = new ThemePurchase(uuid, title, false);
			// The dialog gets the parsed price, localized description, agreement and message
			// texts, and the pending action.
			OrderDialogs.openOrderDialog(shell, price, AppMessages.getMessage("purchase.theme.description", title), AppMessages.getMessage("purchase.theme.aggreement"),
					AppMessages.getMessage("purchase.theme.message"), true, false, action);
			
		} else if( price == 0.0 || purchaseWithCredit ) {
			// Credits are marked as used only when the theme has a price.
			ThemePurchase action = new ThemePurchase(uuid, title, purchaseWithCredit && price > 0.0);
			
			action.sendOrder(null, null);			
		}
		

		return Boolean.TRUE;
	}

}
