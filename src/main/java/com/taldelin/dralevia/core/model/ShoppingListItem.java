package com.taldelin.dralevia.core.model;

import java.util.List;

/**
 * One row of a shopping list: either a header (food group name, or a recipe name for a
 * sub-header) or an item to buy. An item has the ingredient it comes from, its summed amount,
 * the name and measure text shown ("flour", "2 1/2 cup"), value (the summed quantity as a
 * number), the best buy (brand and package) and its price, and the user's marks: haveit (already
 * at home) and useradded (typed in by the user). products are the store products found for it,
 * prefproduct the one chosen.
 */
public class ShoppingListItem {

	private Ingredient ingredient;
	private Amount amount;
	private String itemName;
	private String measure;
	/**
	 * Text, not a number; callers parse it when they need the value.
	 */
	private String value;
	private String bestBuy;
	/**
	 * Display text, unlike the Double price of an SLI.
	 */
	private String price;
	/**
	 * Header rows use this same class; check isHeader and isSubHeader before reading amount,
	 * measure or price.
	 */
	private boolean header;
	private boolean subHeader;
	private boolean haveit;
	private boolean useradded;
	private boolean processed;
	private SLI prefproduct;
	private List<SLI> products;

	public Ingredient getIngredient() {
		return ingredient;
	}

	public void setIngredient(Ingredient ingredient) {
		this.ingredient = ingredient;
	}

	public Amount getAmount() {
		return amount;
	}

	public void setAmount(Amount amount) {
		this.amount = amount;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getMeasure() {
		return measure;
	}

	public void setMeasure(String measure) {
		this.measure = measure;
	}

	/** The summed quantity as a decimal number text, in the unit of the amount. */
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getBestBuy() {
		return bestBuy;
	}

	public void setBestBuy(String bestBuy) {
		this.bestBuy = bestBuy;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public boolean isHeader() {
		return header;
	}

	public void setHeader(boolean header) {
		this.header = header;
	}

	public boolean isSubHeader() {
		return subHeader;
	}

	public void setSubHeader(boolean subHeader) {
		this.subHeader = subHeader;
	}

	public boolean isHaveit() {
		return haveit;
	}

	public void setHaveit(boolean haveit) {
		this.haveit = haveit;
	}

	public boolean isUseradded() {
		return useradded;
	}

	public void setUseradded(boolean useradded) {
		this.useradded = useradded;
	}

	/** Set by the shopping list page while it works through the items. */
	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public SLI getPrefproduct() {
		return prefproduct;
	}

	/**
	 * Nothing here checks that the chosen product is one of getProducts().
	 */
	public void setPrefproduct(SLI prefproduct) {
		this.prefproduct = prefproduct;
	}

	public List<SLI> getProducts() {
		return products;
	}

	public void setProducts(List<SLI> products) {
		// The given list is kept as is, so later changes to it show here.
		this.products = products;
	}
}
