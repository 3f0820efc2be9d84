/*
 * Handles a page's request to buy a cookbook through the script function it registers in the
 * browser. It reads a title, an id, a price and a credit flag from the call, then checks the
 * active cloud account for remaining cookbook credits. It then either opens a payment page in the
 * system browser or sends the order at once. For a paid purchase, the current time in milliseconds
 * serves as a reference code: it is sent in the payment URL, and the pending CookBookPurchase is
 * stored under it in ApplicationWorkbenchAdvisor.editorStates.
 */
package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.payment.StripeCode;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.ui.actions.CookBookPurchase;
import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;
import com.taldelin.dralevia.ui.support2.AppMaintenance;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Shell;

/**
 * BrowserFunction called to facilitate the buying of eBook cookbooks
 * 
 */
public final class BuyCookbookFunction extends BrowserFunction {
  private Shell shell = null;

	public BuyCookbookFunction(Browser browser, Shell shell) {
		super(browser, "_oneClickBuyCookbook");
		this.shell = shell;
	}

	public Object function(Object[] arguments) {
		// Any call without exactly four arguments is refused with false before anything is read or
		// ordered.
		if( arguments.length != 4 ) return Boolean.FALSE;
		
		String title = arguments[0].toString();
		String uuid = arguments[1].toString();
		String strPrice = arguments[2].toString();
		String strCredit = arguments[3].toString();
		boolean purchaseWithCredit = Boolean.parseBoolean(strCredit);
		
		double price = 0.0;
		// Only a price string containing a dollar sign is parsed: "$4.99" becomes 4.99, while
		// "4.99" leaves price at 0.0 and routes to the direct-order branch; a non-numeric
		// remainder makes Double.valueOf throw NumberFormatException.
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
					// A count of zero clears the browser's flag; with no active account or no
					// account id the flag stays as sent.
					purchaseWithCredit = credits > 0;
				}
			}			
		}
		
		if( price != 0.0 && !purchaseWithCredit ) {
			CookBookPurchase action = new CookBookPurchase(uuid, title, false);
			
			// get reference number for this purchase to use for action id when returning from external payment service
			long timestamp = System.currentTimeMillis();
			
			SyncService service = ServiceFactory.getInstance().getSyncService();
			CloudAccount acc = service.findActiveCloudAccount();
			// Without an active account the aid parameter is sent empty.
			String aid = "";
			if( acc != null ) {
				aid = acc.getAccountId();
			}
			
			// open page to facilitate purchase
			String path = "https://payments.example/cloud/desktop-payments.php?";
			StringBuilder b = new StringBuilder();
			b.append(path);
			
			try {
				// Text values are URL-encoded, while code and price are appended as numbers, so a
				// price of 4.99 gives price=4.99.
				b.append("aid=").append(URLEncoder.encode(aid, "UTF-8"));
				b.append("&product=").append(URLEncoder.encode(StripeCode.COOKBOOK.value(), "UTF-8"));
				b.append("&name=").append(URLEncoder.encode(title, "UTF-8"));
				b.append("&code=").append(timestamp);
				b.append("&price=").append(price);
			} catch (UnsupportedEncodingException uee) {
				uee.printStackTrace();
			}
			
			String ref = String.valueOf(timestamp);			
			// The key must equal the code parameter above so the stored action matches the payment
			// reference.
			ApplicationWorkbenchAdvisor.editorStates.put(ref, action);
			AppMaintenance.openInSystemBrowser(b.toString());
		} else if( price == 0.0 || purchaseWithCredit ) {
			// The third argument is true only when credits pay for a priced book, so a free book
			// never spends credits even when the flag is set.
			CookBookPurchase action = new CookBookPurchase(uuid, title, purchaseWithCredit && price > 0.0);
			
			action.sendOrder(null, null);
		}

		// True is returned for every four-argument call, whichever path was taken.
		return Boolean.TRUE;
	}
}
