/*
 * Applies a product chosen on the page to a shopping list item. The matching provider parses the
 * product JSON and resolves a brand, which is set on the item's ingredient and saved with sync as
 * the food's preferred brand. The item's product list is then re-flagged so that only entries
 * equal to the chosen product are marked as matches. Finally the provider applies the product and
 * the item is returned as JSON, or an empty string after any exception.
 */
package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.SLI;
import com.taldelin.dralevia.core.model.ShoppingListItem;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.grocery.GreenPolkaDotBoxStore;
import com.taldelin.dralevia.ui.grocery.MyGoferProvider;
import com.taldelin.dralevia.ui.grocery.ProviderType;
import com.google.gson.Gson;

import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.json.JSONObject;

/**
 * Join to _setProduct bind point.
 */

public final class SetProductFunction extends BrowserFunction {
	
	public SetProductFunction(Browser browser) {
		super(browser, "_setProduct");
	}
	
	@Override
	public Object function(Object[] arguments) {
		// Expects three arguments in order: the product JSON, the item JSON and the provider name.
		String jsonProduct = arguments[0].toString();
		String jsonItem = arguments[1].toString();
		
		String providerName = arguments[2].toString();
		
		Gson gson = new Gson();
		final ShoppingListItem item = gson.fromJson(jsonItem, ShoppingListItem.class);
		String json = "";
		
		
		SLI sli1 = null;
		Brand actualBrand = null;
		try {
			// Only these two provider types are handled; for any other name, sli1 and actualBrand
			// stay null.
			if (providerName.equals(ProviderType.MYGOFER.toString())) {
				JSONObject product = new JSONObject(jsonProduct);
				sli1 = MyGoferProvider.getInstance().parseProduct(product);
				// The provider's text for the product is passed to resolveBrand as its price
				// argument.
				String price = MyGoferProvider.getInstance().describeProduct(sli1);
				actualBrand = MyGoferProvider.getInstance().resolveBrand(sli1, item, price);
			} else if (providerName.equals(ProviderType.GPDB.toString())) {

				JSONObject product = new JSONObject(jsonProduct);
				sli1 = GreenPolkaDotBoxStore.getInstance().parseItem(product);
				String price = GreenPolkaDotBoxStore.getInstance().formatDisplayName(sli1);
				actualBrand = GreenPolkaDotBoxStore.getInstance().resolveBrand(sli1, item, price);
			}
			
			item.getIngredient().setBrand(actualBrand);
			
			// update persistent preference
			
			if (item.getIngredient() != null && item.getIngredient().getFood() != null &&
					item.getIngredient().getFood().getId() != null) {
				IngredientService service = ServiceFactory.getInstance().getIngredientService();
				service.setPreferredBrandForFood(actualBrand.getId(), item.getIngredient().getFood(), SyncOption.SYNC);
			}
			
			// mark the product that matches the selected one
			for (SLI sli2 : item.getProducts()) {
				// All five fields must be equal. If several entries match, each is flagged and the
				// last one becomes the preferred product. If none match, the preferred product is
				// left unchanged.
				if (sli2.getPartNumber().equals(sli1.getPartNumber())
						&& sli2.getItemNumber().equals(sli1.getItemNumber())
						&& sli2.getBrandName().equals(sli1.getBrandName())
						&& sli2.getPrice().equals(sli1.getPrice())
						&& sli2.getDisplayName().equals(sli1.getDisplayName())) {
					sli2.setMatch(true);
					item.setPrefproduct(sli2);
				} else {
					sli2.setMatch(false);
				}
			}

			// applyProduct runs after the match flags are set, so it sees the updated product
			// list.
			if (providerName.equals(ProviderType.MYGOFER.toString())) {
				MyGoferProvider.getInstance().applyProduct(item, sli1);
			} else if (providerName.equals(ProviderType.GPDB.toString())) {
				GreenPolkaDotBoxStore.getInstance().applyProduct(item, sli1);
			}
			
			json = gson.toJson(item);
			return json;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
