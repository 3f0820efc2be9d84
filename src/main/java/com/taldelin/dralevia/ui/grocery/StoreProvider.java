package com.taldelin.dralevia.ui.grocery;

import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Money;
import com.taldelin.dralevia.core.model.SLI;
import com.taldelin.dralevia.core.model.ShoppingListItem;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.BrandService;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.util.adjust.ShopList;
import com.taldelin.dralevia.ui.support2.AppMaintenance;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;

/**
 * Provides search integration from dralevia to a third party supermarket data
 * provider.
 * This class coordinates matching and pricing of products found by a store
 * search.
 */
public abstract class StoreProvider {

	/**
	 * Used as the header text of the found-products section in arrangeShoppingList.
	 */
	private String storeName = "";
	private ShopList shopList = null;

	protected StoreProvider(String storeName) {
		super();
		this.storeName = storeName;
		this.shopList = new ShopList();
	}

	/** @return the preference key which stores the skip list for this provider. */
	public abstract String getSkipPreferenceKey();

	/**
	 * Organize matched, unmatched and manual shopping list items in a
	 * particular order for the data shown to the user.
	 */
	public final void arrangeShoppingList(
			List<ShoppingListItem> shoppingListData) {
		// Rebuilds the list in place: unmatched items first, then a store-name header with matched
		// items, then an "Extra Items" header with user-added items.
		if ((shoppingListData == null) || shoppingListData.isEmpty()) {
			return;
		}
		List<ShoppingListItem> unadded = new ArrayList<ShoppingListItem>();
		List<ShoppingListItem> prefadded = new ArrayList<ShoppingListItem>();
		List<ShoppingListItem> useradded = new ArrayList<ShoppingListItem>();
		for (ShoppingListItem item : shoppingListData) {
			if (item.getPrefproduct() != null) {
				prefadded.add(item);
			} else {
				unadded.add(item);
			}
		}
		// User-added items can also be in unadded; they are dropped from it below and only placed
		// under "Extra Items".
		for (ShoppingListItem item : shoppingListData) {
			if (item.isUseradded()) {
				useradded.add(item);
			}
		}
		// We don't include headers without items under them
		List<ShoppingListItem> blacklisted = new ArrayList<ShoppingListItem>();
		ShoppingListItem previous = null;
		// A header followed directly by another header has no items under it and is removed.
		for (ShoppingListItem item : unadded) {
			if (item.isHeader()) {
				if (previous != null) {
					blacklisted.add(previous);
				}
				previous = item;
			} else {
				previous = null;
			}
		}
		// unadded can be empty when every item has a product, and then there is no last item.
		ShoppingListItem last = unadded.isEmpty() ? null : unadded.get(unadded.size() - 1);
		if ((last != null) && last.isHeader()) {
			blacklisted.add(last);
		}
		shoppingListData.clear();
		for (ShoppingListItem item : unadded) {
			if (blacklisted.contains(item)) {
				continue;
			}
			if (useradded.contains(item)) {
				continue;
			}
			// The old "Extra Items" header is dropped because a fresh one is added below.
			if (item.getItemName().equals("Extra Items")) {
				continue;
			}
			shoppingListData.add(item);
		}
		// Add break for found section
		ShoppingListItem itemHeader = new ShoppingListItem();
		itemHeader.setHeader(true);
		itemHeader.setUseradded(false);
		itemHeader.setItemName(storeName);
		shoppingListData.add(itemHeader);
		// Add found items
		for (ShoppingListItem item : prefadded) {
			shoppingListData.add(item);
		}
		itemHeader = new ShoppingListItem();
		itemHeader.setHeader(true);
		itemHeader.setUseradded(false);
		itemHeader.setItemName("Extra Items");
		shoppingListData.add(itemHeader);
		// Add user blocks
		for (ShoppingListItem userAdded : useradded) {
			shoppingListData.add(userAdded);
		}
		// Last thing we do: Sort shopping list
		AppMaintenance.sortShoppingListByHeaders(shoppingListData);
	}

	/**
	 * Apply the provided product to the item record. This links the product to
	 * the ShoppingListItem.
	 * When the units differ, the item amount is converted to the product's unit
	 * before computing how many packages are needed.
	 */
	public final void applyProduct(ShoppingListItem item, SLI product) {
		// Assumes a non-null brand name. Brand "Acme" with item "Milk" gives "Acme Milk".
		String displayName = product.getBrandName();
		if ((product.getItemName() != null) && !product.getItemName().isEmpty()) {
			if (!displayName.isEmpty()) {
				displayName += " "; //$NON-NLS-1$
			}
			displayName += product.getItemName();
		}
		item.setBestBuy(displayName);
		if (item.getIngredient().getBrand() != null) {
			Brand brand = item.getIngredient().getBrand();
			brand.setName(displayName);
		}
		item.setPrefproduct(product);
		// Set only when both amounts carry a unit id. Otherwise the raw quantities are compared
		// below, with no unit conversion.
		boolean commonMath = false;
		if ((item.getAmount() != null) &&
			  (item.getAmount().getUnit() != null) &&
			  (item.getAmount().getUnit().getId() != null)) {
			Unit scope = item.getAmount().getUnit();
			if ((product.getAmount() != null) &&
				  (product.getAmount().getUnit() != null) &&
				  (product.getAmount().getUnit().getId() != null)) {
				commonMath = true;
				// Same unit: packages = ceil(needed / package size). Needing 40 oz with 16 oz
				// packages gives ceil(2.5) = 3, so the price is rate * 3.
				if (scope.getId().equals(product.getAmount().getUnit().getId())) {
					float amt = item.getAmount().getQuantity().floatValue();
					float pkg = product.getAmount().getQuantity().floatValue();
					if (amt > pkg) {
						float divide = amt / pkg;
						float howMany = (float) Math.ceil(divide);
						// How many of these should we add?
						product.setQuantity((long) howMany);
						// Apply to price
						if (product.getRate() != null) {
							double price = product.getRate().doubleValue() * (double) howMany;
							price = roundToCents(price);
							product.setPrice(price);
							item.setPrice("$" + String.valueOf(price));
						}
					} else {
						// Simply show the amount on sale
						item.setPrice("$" + product.getRate());
					}
				} else {
					// Different units: the needed amount is converted into the product's unit
					// before the package count is computed.
					double amt = shopList.converToCommonUnit(item.getIngredient(), item.getValue(), item
							.getAmount().getUnit(), product.getAmount().getUnit());
					double pkg = (double) product.getAmount().getQuantity().floatValue();
					// When one package is enough, the quantity is not set and the shown price is
					// the unit rate, which can be "$null".
					if (amt > pkg) {
						double divide = amt / pkg;
						double howMany = Math.ceil(divide);
						// How many of these should we add?
						product.setQuantity((long) howMany);
						// Apply to price
						if (product.getRate() != null) {
							double price = product.getRate().doubleValue() * howMany;
							price = roundToCents(price);
							product.setPrice(price);
							item.setPrice("$" + String.valueOf(price));
						}
					} else {
						// Simply show the amount on sale
						item.setPrice("$" + product.getRate());
					}
				}
			}
		}
		if (commonMath == false) {
			if ((item.getAmount() != null) &&
				  (item.getAmount().getUnit() != null) &&
				  (item.getAmount().getUnit().getId() != null)) {
				float amt = item.getAmount().getQuantity().floatValue();
				// Reached when the product has no unit id; product.getAmount() may then be null
				// and is taken as a zero package size.
				float pkg = (product.getAmount() == null) ? 0 : product.getAmount().getQuantity().floatValue();
				// A zero package size would make the division infinite, so it falls to the
				// single-package price.
				if ((amt > pkg) && (pkg != 0)) {
					float divide = amt / pkg;
					float howMany = (float) Math.ceil(divide);
					// How many of these should we add?
					product.setQuantity((long) howMany);
					if (product.getRate() != null) {
						double price = product.getRate().doubleValue() * (double) howMany;
						price = roundToCents(price);
						product.setPrice(price);
						item.setPrice("$" + String.valueOf(price));
					}
				} else {
					// Simply show the amount on sale
					item.setPrice("$" + product.getRate());
				}
			}
		}
	}

	/**
	 * Formats to two decimals and parses back. Locales that use a comma as the decimal mark are
	 * handled by swapping in '.', e.g. "3,50" becomes 3.5.
	 */
	private static double roundToCents(double price) {
		DecimalFormat df = new DecimalFormat("#########0.00"); //$NON-NLS-1$
		double d = 0;
		String string = df.format(price);
		if (string.contains(",")) { //$NON-NLS-1$
			string = string.replaceAll(",", "."); //$NON-NLS-1$ //$NON-NLS-2$
			d = new Double(string).doubleValue();
		} else {
			d = new Double(df.format(price)).doubleValue();
		}
		return d;
	}

	/**
	 * Given a list of search candidates, apply the appropriate product
	 * information to the item record.
	 */
	public final String matchProductJson(ShoppingListItem src, List<SLI> candidates) {
		BrandService service = ServiceFactory.getInstance().getBrandService();
		Brand preferred = null;
		if ((src.getIngredient().getFood() != null) &&
			  (src.getIngredient().getFood().getDefaultBrand() != null)) {
			preferred = service.findBrand(src.getIngredient().getFood().getDefaultBrand().getId());
		}
		String designation = src.getItemName();
		SLI sli = null;
		List<String> skipList = null;
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		String list = store.getString(this.getSkipPreferenceKey());
		boolean block = false;
		if (!list.isEmpty()) {
			// The skip list holds one item name per line.
			String[] items = list.split("[\n]"); //$NON-NLS-1$
			skipList = Arrays.asList(items);
			if (skipList.contains(designation)) {
				block = true;
			}
		}
		// Try Method Number 1
		if ((sli == null) && (block == false)) {
			sli = findItemByBrand(preferred, candidates);
			if (sli == null) {
				Food food = src.getIngredient().getFood();
				// With no food, the item is returned unchanged without candidates attached.
				if (food == null) {
					Gson gson = new Gson();
					return gson.toJson(src);
				}
				List<Brand> brands = food.getBrands();
				if (brands.isEmpty() == false) {
					// Try brand matching
					for (Brand brand : brands) {
						if (sli != null) {
							break;
						}
						sli = findItemByBrand(brand, candidates);
					}
				} else {
					// Without brands the candidates are attached but no match is tried, not even
					// the fresh fallback.
					src.setProducts(candidates);
					Gson gson = new Gson();
					return gson.toJson(src);
				}
			}
		}
		if ((sli == null) && (block == false)) {
			sli = findItemByBrandWord(preferred, 0, candidates);
		}
		// Try Method Number 2
		if ((sli == null) && (block == false)) {
			Food food = src.getIngredient().getFood();
			if (food == null) {
				Gson gson = new Gson();
				return gson.toJson(src);
			}
			List<Brand> brands = food.getBrands();
			if (brands.isEmpty() == false) {
				// Try word matching, only first word
				for (Brand brand : brands) {
					if (sli != null) {
						break;
					}
					sli = findItemByBrandWord(brand, 0, candidates);
				}
				if (sli == null) {
					sli = findItemByBrandWord(preferred, 1, candidates);
					for (Brand brand : brands) {
						if (sli != null) {
							break;
						}
						sli = findItemByBrandWord(brand, 1, candidates);
					}
				}
				if (sli == null) {
					sli = findItemByBrandWord(preferred, 2, candidates);
					for (Brand brand : brands) {
						if (sli != null) {
							break;
						}
						sli = findItemByBrandWord(brand, 2, candidates);
					}
				}
			} else {
				src.setProducts(candidates);
				Gson gson = new Gson();
				return gson.toJson(src);
			}
		}
		// Try Method Number 3: unbranded product for fresh foods
		if ((sli == null) && (block == false)) {
			sli = findFreshBrandItem(candidates, src);
		}
		src.setProducts(candidates);
		if ((sli != null) && (block == false)) {
			applyProduct(src, sli);
			sli.setMatch(true);
		}
		Gson gson = new Gson();
		return gson.toJson(src);
	}

	private static SLI findItemByBrand(Brand preferred, List<SLI> candidates) {
		SLI bestby = null;
		if (preferred == null) {
			return bestby;
		}
		for (SLI sli : candidates) {
			// Compares with the display name that describeProduct builds, brand plus "[item]", not
			// with the raw brand name.
			if (sli.getDisplayName().equals(preferred.getName())) {
				bestby = sli;
				break;
			}
		}
		return bestby;
	}

	private static SLI findFreshBrandItem(List<SLI> candidates, ShoppingListItem item) {
		SLI bestby = null;
		Food food = item.getIngredient().getFood();
		boolean found = false;
		// Assumes the food is non-null, which the earlier returns in matchProductJson guarantee.
		List<Brand> brands = food.getBrands();
		for (Brand brand : brands) {
			if (brand.getName().toLowerCase().contains("fresh")) { //$NON-NLS-1$
				found = true;
				break;
			}
		}
		if (found == false) {
			BrandService service = ServiceFactory.getInstance().getBrandService();
			findloop: for (Brand brand : brands) {
				Brand brno = service.findBrand(brand.getId());
				if (brno.getGroup() != null) {
					if (brno.getGroup().getName().toLowerCase().contains("fresh")) { //$NON-NLS-1$
						found = true;
						break findloop;
					}
				}
			}
		}
		if (found == true) {
			for (SLI sli : candidates) {
				// A blank or "&nbsp;" brand marks an unbranded product; its brand name is cleared
				// on the shared candidate.
				if (sli.getBrandName().contains("&nbsp;") || sli.getBrandName().isEmpty()) { //$NON-NLS-1$
					bestby = sli;
					bestby.setBrandName(""); //$NON-NLS-1$
					break;
				}
			}
		}
		return bestby;
	}

	private static SLI findItemByBrandWord(Brand preferred, int position, List<SLI> candidates) {
		SLI bestby = null;
		if (preferred == null) {
			return bestby;
		}
		String brandName = preferred.getName();
		// Splits on single spaces only; a word index beyond the count gives no match.
		String words[] = brandName.split("[ ]"); //$NON-NLS-1$
		if (position >= words.length) {
			return bestby;
		}
		for (SLI sli : candidates) {
			// A plain substring match, so a short word like "A" can match many brands; the first
			// candidate wins.
			if (sli.getBrandName().contains(words[position])) {
				bestby = sli;
				break;
			}
		}
		return bestby;
	}

	/**
	 * Find or create a brand with the given name for the item's food and make
	 * it the food's preferred brand.
	 */
	public static Brand findOrCreateBrand(SLI sli, ShoppingListItem item, String newBrandName) {
		BrandService service = ServiceFactory.getInstance().getBrandService();
		IngredientService iservice = ServiceFactory.getInstance().getIngredientService();
		Food food = item.getIngredient().getFood();
		// Reuse an existing brand of that name, else create one from the SLI
		List<Brand> brands = service.findBrandByFoodIdBrandName(food.getId(), newBrandName);
		if (!brands.isEmpty()) {
			iservice.setPreferredBrandForFood(brands.get(0).getId(), food, SyncOption.SYNC);
			return brands.get(0);
		}
		Brand brand = new Brand();
		brand.setDivide(Boolean.FALSE);
		brand.setName(newBrandName);
		Money money = new Money();
		// Assumes the SLI has a rate; a product without a price throws here.
		money.setValue(new BigDecimal(sli.getRate().doubleValue()));
		brand.setPrice(money);
		brand.setId(service.createBrand(brand, SyncOption.SYNC));
		iservice.setPreferredBrandForFood(brand.getId(), food, SyncOption.SYNC);
		return brand;
	}

	/**
	 * The brand the chosen product stands for: the food's brand of that name, made the food's
	 * preferred brand (created when the food has none of that name).
	 */
	public final Brand resolveBrand(SLI sli, ShoppingListItem item, String brandName) {
		return findOrCreateBrand(sli, item, brandName);
	}

}
