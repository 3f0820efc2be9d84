package com.taldelin.dralevia.core.model;

/**
 * A store product offered for a shopping list item (shopping list item product): names and
 * numbers as given by the store, the package amount, the unit price (rate), how many packages
 * are needed (quantity) and their total price. match is set when the product matches the
 * item's brand.
 */
public class SLI {

	private String itemName;
	private String brandName;
	private String displayName;
	private String itemNumber;
	private String partNumber;
	private String imageURL;
	private Amount amount;
	/**
	 * Rate, price and quantity are set separately; nothing here keeps price equal to rate times
	 * quantity.
	 */
	private Double rate;
	private Double price;
	/**
	 * Starts at 1, so a product whose quantity is never computed counts as one package.
	 */
	private long quantity = 1;
	/**
	 * False unless set; a new product is taken as not matching the brand.
	 */
	private boolean match;

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getItemNumber() {
		return itemNumber;
	}

	public void setItemNumber(String itemNumber) {
		this.itemNumber = itemNumber;
	}

	public String getPartNumber() {
		return partNumber;
	}

	public void setPartNumber(String partNumber) {
		this.partNumber = partNumber;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	/** The package size. */
	public Amount getAmount() {
		return amount;
	}

	public void setAmount(Amount amount) {
		this.amount = amount;
	}

	/** The price of one package, or null when the store gave none. */
	public Double getRate() {
		return rate;
	}

	public void setRate(Double rate) {
		this.rate = rate;
	}

	/** The price of all the packages needed, or null before it is computed. */
	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	/** How many packages are needed (1 unless computed). */
	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public void setMatch(boolean match) {
		this.match = match;
	}
}
