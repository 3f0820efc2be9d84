/*
 * Looks up grocery products for a shopping-list item by name, using the zip code stored in the
 * preferences, and returns the item as JSON after store matching. The search response's first
 * product group is parsed into SLI candidates, and each candidate gets a package amount and unit
 * taken from the number in its product name. The candidates and the shopping-list item with that
 * name go to the inherited matchProductJson, which picks and applies a product. openCart sends a
 * cart request with the same zip to the system browser, and getInstance shares one lazily created
 * instance.
 */
package com.taldelin.dralevia.ui.grocery;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.SLI;
import com.taldelin.dralevia.core.model.ShoppingListItem;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.UnitsService;
import com.taldelin.dralevia.ui.support2.AppMaintenance;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.util.PostUtility;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.math.Fraction;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store integration for MyGofer.com
 * Handles custom search parsing and MyGofer-specific product logic.
 */
public final class MyGoferProvider extends StoreProvider {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static MyGoferProvider instance = null;

	/**
	 * Singleton factory with store name set on creation
	 */
	private MyGoferProvider(String storeName) {
		super(storeName);
	}

	public static MyGoferProvider getInstance() {
		if (instance == null) {
			instance = new MyGoferProvider("MyGofer.com"); //$NON-NLS-1$
		}
		return instance;
	}

	  public final String searchAndMatch(String itemName) {
	    IPreferenceStore prefs = PlatformUI.getPreferenceStore();
	    String zip = prefs.getString("mygofer_zip");
	    // Returns the empty string when no zip is set, which callers can tell apart from the null
	    // returned after an encoding or I/O exception.
	    if (zip == null || zip.isEmpty()) {
	      return ""; // No zip configured
	    }
	    try {
	      // Only the keyword is URL-encoded; the zip goes into the query exactly as stored.
	      String searchUrl =
	        "http://www.shopyourwaylocal.com/SYWLocalServices/keywordSearchForDralevia" + //$NON-NLS-1$
	        "?zipcode=" + zip + "&keyword=" + URLEncoder.encode(itemName, "UTF-8"); //$NON-NLS-1$
	      HttpGet req = new HttpGet(searchUrl);
	      req.addHeader("Accept", "application/json"); //$NON-NLS-1$
	      req.addHeader("Content-type", "application/json"); //$NON-NLS-1$

	      CloseableHttpClient httpClient = HttpClientBuilder.create().build();
	      HttpResponse response = httpClient.execute(req);
	      HttpEntity entity = response.getEntity();
	      String jsonOutput = PostUtility.readHtml(entity);
	      List<SLI> products = parseSearchResults(jsonOutput);

	      // Find the shopping list item with this name
	      ShoppingListItem targetSli = null;
	      // The loop does not break, so when several items share the name, the last one is used.
	      for (ShoppingListItem sli : EditorManager.getInstance().getShoppingList().getItems()) {
	        if (sli.getItemName().equals(itemName)) {
	          targetSli = sli;
	        }
	      }
	      return this.matchProductJson(targetSli, products);
	    } catch (UnsupportedEncodingException e) {
	      e.printStackTrace();
	    } catch (ClientProtocolException e) {
	      e.printStackTrace();
	    } catch (IOException e) {
	      e.printStackTrace();
	    }
	    return null; // Failure cases
	  }


	public static void openCart(String mygoferJsonData) {
		IPreferenceStore prefs = PlatformUI.getPreferenceStore();
	    String zip = prefs.getString("mygofer_zip");
	    if (zip == null || zip.isEmpty()) {
	      return;
	    }
	    // The caller's data is added verbatim as the tail of the query string, after the zip
	    // parameter.
	    final String URL = "https://www.mygofer.com/shc/s/ShoppingCartDisplayFromDralevia?storeId=10175&catalogId=27151&" +
	         "zipCode=" + zip + "&" + mygoferJsonData;
	    AppMaintenance.openInSystemBrowser(URL);
	}

	// Response structure: { "productGroup" : { "<group name>" : [...] } }

	private List<SLI> parseSearchResults(String output) {
		List<SLI> items = new ArrayList<SLI>();
		try {
			JSONObject object = new JSONObject(output);
			// The response must contain a productGroup object, or the JSONException yields an
			// empty list.
			JSONObject productGroup = object.getJSONObject("productGroup"); //$NON-NLS-1$
			// Now we need to grab the one tag there...
			Iterator<String> it = productGroup.keys();
			if (!it.hasNext()) {
				return items;
			}
			// Only the first key's array is read; any further groups are ignored.
			String node = it.next();
			// Now we simply iterate the nodes
			JSONArray children = productGroup.getJSONArray(node);
			if (children.length() == 0) {
				return items;
			}
			for (int i = 0; i < children.length(); i++) {
				// parseProduct returns null on a JSON error, and such products are skipped.
				SLI sli = parseProduct(children.getJSONObject(i));
				// Candidates whose brand is empty or the literal text "null" are dropped.
				if ((sli != null) && (sli.getBrandName() != null) && !sli.getBrandName().isEmpty()
						&& !sli.getBrandName().equals("null")) { //$NON-NLS-1$
					items.add(sli);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Cuts the name at its first digit and parses the first run of digits, spaces and dots that
	 * Float accepts. For example, "Juice 64 oz" gives the run "64 ", and parseFloat trims the
	 * space to give 64.0. A name with no parsable run gives 0.
	 */
	private static float parseLeadingQuantity(String name) {
		char[] chars = name.toCharArray();
		String numberSection = name;
		for (int k = 0; k < chars.length; k++) {
			if ((chars[k] == '0') || (chars[k] == '1') || (chars[k] == '2') || (chars[k] == '3') || (chars[k] == '4') || (chars[k] == '5') || (chars[k] == '6')
					|| (chars[k] == '7') || (chars[k] == '8') || (chars[k] == '9')) {
				numberSection = numberSection.substring(k);
				break;
			}
		}
		// Breaks this at first non numeric set char!
		Pattern p = Pattern.compile("([\\d\\s\\.]+)"); //$NON-NLS-1$
		if (name != null) {
			Matcher m = p.matcher(numberSection);
			while (m.find()) {
				try {
					return Float.parseFloat(m.group(0));
				} catch (Exception e) {
					continue;
				}
			}
		}
		return 0F;
	}

	private static final String NBSP = "&nbsp;"; //$NON-NLS-1$
	private static final String NULL = "null"; //$NON-NLS-1$

	/**
	 * Create a human-readable description of an SLI (brand + product name)
	 */
	public static String describeProduct(SLI sli) {
		// Assumes a non-null brand name; "&nbsp;" and the literal "null" from the feed count as no
		// brand.
		String name = sli.getBrandName();
		// For example, brand "Acme" and item "Milk 1 gal" give "Acme [Milk 1 gal]", and an empty
		// brand gives "[Milk 1 gal]".
		if (name.equals(NBSP) || name.equals(NULL)) {
			name = "";
		}
		if ((sli.getItemName() != null) && !sli.getItemName().isEmpty()) {
			if ((name != null) && !name.isEmpty()) {
				name += " "; //$NON-NLS-1$
			}
			name += "[" + sli.getItemName() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return name;
	}

	/**
	 * Parse one product object from the MyGofer JSON response
	 */
	public final SLI parseProduct(JSONObject obj) {
		SLI entity = new SLI();
		try {
			String partNumber = obj.getString("partNumber");
			String brandName = obj.getString("brandName");
			String name = obj.getString("itemName");
			String price = obj.getString("price");
			String itemNumber = obj.getString("itemNumber");
			String imageUrl = obj.getString("imageURL");
			entity.setBrandName(brandName);
			entity.setPartNumber(partNumber);
			entity.setItemName(name);
			// The feed's literal "null" price leaves the rate unset, which the pricing code treats
			// as having no rate.
			if ((price != null) && !price.equals("null")) {
				entity.setRate(Double.parseDouble(price));
			}
			entity.setItemNumber(itemNumber);
			entity.setImageURL(imageUrl);
			if ((entity.getItemName() != null) && !entity.getItemName().isEmpty()) {
				Amount amount = new Amount();
				UnitsService service = ServiceFactory.getInstance().getUnitsService();
				// Parses the quantity from the product name, not from a separate field.
				float quantity = parseLeadingQuantity(entity.getItemName());
				String quantityString = String.valueOf(quantity);
				amount.setQuantity(Fraction.getFraction(quantityString));
				amount.setQuantityString(quantityString);
				if (!quantityString.isEmpty()) {
					// String.valueOf(64f) is "64.0", which the name may not contain, so the
					// whole-number form "64" is used to find where the unit text starts. For "Milk
					// 1 gal (3.78 L)", the text after "1" is " gal (3.78 L)". It is cut at "(" and
					// trimmed to "gal".
					if (!entity.getItemName().contains(quantityString)) {
						quantityString = String.valueOf((long) quantity);
					}
					String textAfterQuantity = entity.getItemName().substring(entity.getItemName().indexOf(quantityString) + quantityString.length());
					if (textAfterQuantity.contains("(")) {
						textAfterQuantity = textAfterQuantity.substring(0, textAfterQuantity.indexOf("("));
					}
					String unitName = textAfterQuantity.trim();
					// The feed's "gl" is mapped to "gal" before the unit lookup.
					if (unitName.equals("gl")) {
						unitName = "gal";
					}
					// Attempt to find unit by name, abbreviation, or plural name
					List<Unit> units = service.findUnitByName(unitName);
					if (units.isEmpty()) {
						units = service.findUnitByAbbrv(unitName);
					}
					if (units.isEmpty()) {
						units = service.findUnitByPluralName(unitName);
					}
					if (!units.isEmpty()) {
						amount.setUnit(units.get(0));
					}
				}
				entity.setAmount(amount);
			}
			entity.setDisplayName(describeProduct(entity));
			// Every parsed candidate starts unmatched; matchProductJson marks the one it applies.
			entity.setMatch(false);
			return entity;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// parseSearchResults skips a null product.
		return null;
	}

	@Override
	public final String getSkipPreferenceKey() {
		// matchProductJson reads this preference as a newline-separated list of item names that
		// get no product applied.
		return "mygofer.skip.ingredients";
	}

}
