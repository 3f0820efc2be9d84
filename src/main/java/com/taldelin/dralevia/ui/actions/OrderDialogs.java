package com.taldelin.dralevia.ui.actions;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

/**
 * The Class OrderDialogs.
 */
public final class OrderDialogs {

	/** The Constant dateFormat. */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
	
	/**
	 * Open order dialog.
	 *
	 * @param parentShell the parent shell
	 * @param price the price
	 * @param productName the product name
	 * @param storeItem the store item
	 * @param storeItemDescription the store item description
	 * @param verifyCredits the verify credits
	 * @param allowPaypalSeparate the allow paypal separate
	 * @param sender the sender
	 */
	public static final void openOrderDialog(Shell parentShell, double price, String productName, String storeItem, String storeItemDescription
			, boolean verifyCredits, boolean allowPaypalSeparate, OrderReceiptSender sender)
	{
		// A free item skips billing. The sender gets a null order and a null shell, which the
		// senders treat as a free item.
		if (price == 0.0)
		{
			sender.sendOrder(null, null);
			return;
		}
		
		boolean purchased = false;
		// With verifyCredits, a user with a cloud account is charged directly. Everyone else goes
		// through the billing dialog.
		if (verifyCredits)
		{
			purchased = CookbookActions.hasCloudAccount();
		}
		
		if (!purchased)
		{
			BillingDialog dialog = new BillingDialog(parentShell, storeItem, storeItemDescription, price, productName, sender);
			dialog.open();
		}
		else
		{
			// If the charge fails, nothing is sent and no dialog is shown.
			boolean result = CookbookActions.chargeCustomer(price, productName);
			
			if (result)
			{
				// fill the order from the stored billing preferences
				ActiveContentHelper user = new ActiveContentHelper();
				IPreferenceStore prefs = PlatformUI.getPreferenceStore();
				
				user.setName(prefs.getString("bill.first.name"));
				user.setLabel(prefs.getString("bill.last.name"));
				user.setTitle(prefs.getString("bill.address.1"));
				user.setDescription(prefs.getString("bill.address.2"));
				user.setAuthor(prefs.getString("bill.city"));
				user.setSource(prefs.getString("bill.STATE"));
				user.setUrl(prefs.getString("bill.zip.code"));
				// The email address is stored in imagePath, and the work classes send the buyer's
				// confirmation to order.getImagePath().
				user.setImagePath(prefs.getString("bill.email"));
				user.setNote(prefs.getString("bill.country"));
				// The ratio carries the charged price, which CookBookPurchase reads back as the
				// recorded price.
				user.setRatio(price);
				// Tag holds the order date in MM/dd/yyyy form.
				user.setTag(dateFormat.format(new Date(System.currentTimeMillis())));
				
				sender.sendOrder(user, null);
			}
		}
	}
}
