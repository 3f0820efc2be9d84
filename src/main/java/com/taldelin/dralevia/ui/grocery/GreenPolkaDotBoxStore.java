package com.taldelin.dralevia.ui.grocery;

import com.taldelin.dralevia.core.model.SLI;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Store integration for the Green Polka Dot Box grocery store. Its shopping list page
 * (/gpdb-shop-list) shows the products as the shopping list carries them, and the items put in
 * the cart are submitted to the store through the /gpdb-shopping-cart page.
 */
public final class GreenPolkaDotBoxStore extends StoreProvider {

	/** The page that submits the cart to the store. */
	private static final String CART_PAGE_URL = "http://localhost:5918/gpdb-shopping-cart"; //$NON-NLS-1$

	private static GreenPolkaDotBoxStore instance = null;

	private GreenPolkaDotBoxStore(String storeName) {
		super(storeName);
	}

	public static synchronized GreenPolkaDotBoxStore getInstance() {
		if (instance == null) {
			instance = new GreenPolkaDotBoxStore("Green Polka Dot Box"); //$NON-NLS-1$
		}
		return instance;
	}

	/**
	 * A product as the shopping list page sends it back: the JSON form the product was given to
	 * the page in.
	 */
	public final SLI parseItem(JSONObject product) {
		// Gson fills only the fields present in the JSON; the others keep SLI's defaults.
		SLI sli = new Gson().fromJson(product.toString(), SLI.class);
		// Filled in here so a product without a display name is shown under the same name
		// formatDisplayName gives.
		if (sli != null && (sli.getDisplayName() == null || sli.getDisplayName().isEmpty())) {
			sli.setDisplayName(formatDisplayName(sli));
		}
		return sli;
	}

	/**
	 * The name a product is shown and remembered as a brand under: its display name, or the
	 * brand followed by the item name in brackets (e.g. "Acme [Whole Milk 1 gal]").
	 */
	public final String formatDisplayName(SLI sli) {
		if (sli.getDisplayName() != null && !sli.getDisplayName().isEmpty()) {
			return sli.getDisplayName();
		}
		String name = sli.getBrandName() == null ? "" : sli.getBrandName().trim();
		// A brand of "&nbsp;" or "null" counts as no brand, so it never starts the name.
		if (name.equals("&nbsp;") || name.equals("null")) { //$NON-NLS-1$ //$NON-NLS-2$
			name = ""; //$NON-NLS-1$
		}
		if (sli.getItemName() != null && !sli.getItemName().isEmpty()) {
			// The space only separates brand and bracket: no brand gives "[item]", and neither
			// brand nor item gives an empty name.
			if (!name.isEmpty()) {
				name += " "; //$NON-NLS-1$
			}
			name += "[" + sli.getItemName() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return name;
	}

	/**
	 * Submits items to the store's cart: the item numbers (a JSON array such as ["1","2"]) are
	 * handed to the cart page, which is opened in a browser tab.
	 */
	public final void addToCart(String itemNumbersJson) {
		// The item numbers reach the cart page through the search term, which is set before the
		// page is opened.
		EditorManager.getInstance().setSearchTerm(itemNumbersJson);
		EditorManager.openBrowserPage(CART_PAGE_URL);
	}

	@Override
	public final String getSkipPreferenceKey() {
		// Preference key for the newline-separated list of item names never matched at this store.
		return "gpdb.skip.ingredients"; //$NON-NLS-1$
	}
}
