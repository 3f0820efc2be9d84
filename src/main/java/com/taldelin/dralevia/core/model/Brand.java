package com.taldelin.dralevia.core.model;

import java.util.List;

/**
 * A brand (product) of a food. Maps to BRAND (ID, NAME, FOOD_GROUP_ID, DIVIDE, PRICE_VALUE,
 * PRICE_CURRENCY, PACKAGE_QTY_STRING, PACKAGE_UNIT, SERVING_QTY_STRING, SERVING_UNIT,
 * SERVING_PER_CONTAINER_STRING, UPC): group, price, packageSize and servingSize hold the column
 * pairs. Its nutrients (NUTRIENT.BRAND_ID) and volume/weight conversions
 * (UNIT_EQUIVALENT.BRAND_ID) belong to it. divide marks a brand whose package may be split
 * when shopping.
 */
public class Brand extends NamedEntry {

	private Group group;
	private boolean divide;
	private Money price;
	private Amount packageSize;
	private Amount servingSize;
	/**
	 * Kept as text only; no numeric value is derived from it here.
	 */
	private String servingsPerContinerString;
	private String upc;
	/**
	 * Null until set; nothing here creates a list, unlike Food.brands.
	 */
	private List<Nutrient> nutrients;
	/**
	 * Null until set; nothing here creates a list.
	 */
	private List<VolumeWeightConversion> volumeWeightConversions;

	/** BRAND.FOOD_GROUP_ID. */
	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	/** BRAND.DIVIDE (0/1). */
	public boolean getDivide() {
		return divide;
	}

	public void setDivide(Boolean divide) {
		// Null counts as false.
		this.divide = divide != null && divide.booleanValue();
	}

	/** BRAND.PRICE_VALUE. */
	public Money getPrice() {
		return price;
	}

	public void setPrice(Money price) {
		this.price = price;
	}

	/** BRAND.PACKAGE_QTY_STRING and PACKAGE_UNIT. */
	public Amount getPackageSize() {
		return packageSize;
	}

	/**
	 * Holds the Amount itself, so later changes to it show in this brand.
	 */
	public void setPackageSize(Amount packageSize) {
		this.packageSize = packageSize;
	}

	/** BRAND.SERVING_QTY_STRING and SERVING_UNIT. */
	public Amount getServingSize() {
		return servingSize;
	}

	public void setServingSize(Amount servingSize) {
		this.servingSize = servingSize;
	}

	/** BRAND.SERVING_PER_CONTAINER_STRING. */
	public String getServingsPerContinerString() {
		return servingsPerContinerString;
	}

	public void setServingsPerContinerString(String servingsPerContinerString) {
		this.servingsPerContinerString = servingsPerContinerString;
	}

	/** BRAND.UPC, the bar code. */
	public String getUpc() {
		return upc;
	}

	public void setUpc(String upc) {
		this.upc = upc;
	}

	public List<Nutrient> getNutrients() {
		return nutrients;
	}

	public void setNutrients(List<Nutrient> nutrients) {
		this.nutrients = nutrients;
	}

	public List<VolumeWeightConversion> getVolumeWeightConversions() {
		return volumeWeightConversions;
	}

	public void setVolumeWeightConversions(List<VolumeWeightConversion> volumeWeightConversions) {
		this.volumeWeightConversions = volumeWeightConversions;
	}
}
