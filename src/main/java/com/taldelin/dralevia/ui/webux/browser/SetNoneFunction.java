/*
 * Marks a shopping list item as having no chosen product for a provider. The item arrives as JSON,
 * and its name is appended to that provider's newline-separated skip list in the workbench
 * preference store. Its best buy, brand, preferred product and price are then reset, and the
 * stored preferred brand for its food is removed with sync. The updated item is returned as JSON,
 * or an empty string if any step inside the try throws.
 */
package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.core.model.ShoppingListItem;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.grocery.ProviderType;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.ui.PlatformUI;

/**
 * Join to _setNone bind point.
 */
public final class SetNoneFunction extends BrowserFunction {
	
	public SetNoneFunction(Browser browser) {
		super(browser, "_setNone");
	}
	
	@Override
	public Object function(Object[] arguments) {
		String jsonString = arguments[0].toString();
		String providerName = arguments[1].toString();
		Gson gson = new Gson();
		String json = "";
		// Parsing sits outside the try, so a parse failure propagates to the browser call instead
		// of producing an empty string.
		final ShoppingListItem item = gson.fromJson(jsonString, ShoppingListItem.class);
		try {
			// Add the item to the provider's list of skipped ingredients
			final IPreferenceStore store = PlatformUI.getPreferenceStore();
			
			String skip = onGetSkipPreference(store, providerName);
			
			// An empty preference splits into one empty entry, which never matches because empty
			// names are not appended.
			List<String> skipped = Arrays.asList(skip.split("[\n]"));
			
			if (item.getItemName() != null && !item.getItemName().isEmpty()) {
				if (!skipped.contains(item.getItemName())) {

					// A newline goes only between names: "eggs" plus "milk" gives "eggs\nmilk",
					// while an empty preference gives just "milk".
					if (!skip.isEmpty()) {
						skip += "\n";
					}
					
					skip += item.getItemName();
				}
			}
			
			// The value is written back even when the name was already present or empty.
			store.putValue(onGetSkipPreference(providerName), skip);
			
			// The "[NONE]" marker and the "-" price are what the page receives for a skipped item.
			item.setBestBuy("[NONE]");
			item.getIngredient().setBrand(null);
			item.setPrefproduct(null);
			item.setPrice("-");
			
			IngredientService service = ServiceFactory.getInstance().getIngredientService();
			service.removePreferredBrandForFood(item.getIngredient().getFood(), SyncOption.SYNC);
			
			json = gson.toJson(item);
			
			return json;
		} catch (Exception e) { }
		
		return "";
	}
	
	/**
	 * Get the preference id.
	 * 
	 * @param name		the provider name
	 * @return			the pref name
	 */
	private String onGetSkipPreference(String name) {
		// The one provider type compared here gets its own key; every other name, including
		// unknown ones, falls back to the default key.
		String preferenceKey = "gpdb.skip.ingredients";
		
		if (name.equals(ProviderType.MYGOFER.toString())) {
			preferenceKey = "mygofer.skip.ingredients";
		}
		
		return preferenceKey;
	}
	
	/**
	 * Get the current value.
	 * 
	 * @param store			the preference store
	 * @param name			the provider name
	 * 
	 * @return				the preference
	 */
	private String onGetSkipPreference(final IPreferenceStore store, final String name) {
		final String key = onGetSkipPreference(name);
		
		return store.getString(key);
	}
}
