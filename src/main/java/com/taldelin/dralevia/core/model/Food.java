package com.taldelin.dralevia.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A food (ingredient name). Maps to FOOD (ID, NAME, PLURAL_NAME, FREQUENCY, INTERCHANGEABLE,
 * DEFAULT_BRAND); brands are the FOOD_BRAND links, defaultBrand the preferred one.
 */
public class Food extends NamedEntry {

	private String pluralName;
	private Brand defaultBrand;
	/**
	 * Starts empty, not null, so callers can add without a check; setBrands can still store null.
	 */
	private List<Brand> brands = new ArrayList<Brand>();

	public String getPluralName() {
		return pluralName;
	}

	public void setPluralName(String pluralName) {
		this.pluralName = pluralName;
	}

	/** FOOD.DEFAULT_BRAND. */
	public Brand getDefaultBrand() {
		return defaultBrand;
	}

	public void setDefaultBrand(Brand defaultBrand) {
		this.defaultBrand = defaultBrand;
	}

	/** The brands linked through FOOD_BRAND. */
	public List<Brand> getBrands() {
		return brands;
	}

	public void setBrands(List<Brand> brands) {
		this.brands = brands;
	}
}
