package com.taldelin.cloud.model.capture;

/**
 * A captured ingredient line and its parts: quantity, units, a prefix (such as a package size
 * "(8 ounce)"), the ingredient, a suffix (what follows a comma: "packed") and a brand.
 */
public class Ingredient {

	/**
	 * All fields stay null until set. The parser sets only the parts it finds, and it never sets
	 * brand.
	 */
	private String ingredientFulltext;
	private String quantity;
	private String units;
	private String ingredientPrefix;
	private String ingredient;
	private String ingredientSuffix;
	private String brand;

	public String getIngredientFulltext() {
		return ingredientFulltext;
	}

	public void setIngredientFulltext(String ingredientFulltext) {
		this.ingredientFulltext = ingredientFulltext;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public String getIngredientPrefix() {
		return ingredientPrefix;
	}

	public void setIngredientPrefix(String ingredientPrefix) {
		this.ingredientPrefix = ingredientPrefix;
	}

	public String getIngredient() {
		return ingredient;
	}

	public void setIngredient(String ingredient) {
		this.ingredient = ingredient;
	}

	public String getIngredientSuffix() {
		return ingredientSuffix;
	}

	public void setIngredientSuffix(String ingredientSuffix) {
		this.ingredientSuffix = ingredientSuffix;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}
}
