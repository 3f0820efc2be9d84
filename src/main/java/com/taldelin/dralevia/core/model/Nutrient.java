package com.taldelin.dralevia.core.model;

import org.apache.commons.lang.math.Fraction;

/**
 * The amount of one nutrient in a serving of a brand. Maps to NUTRIENT (ID, NUTRIENT_TYPE,
 * QUANTITY_STRING, BRAND_ID; UNIT_ID is not used); the brand owns its nutrient list.
 */
public class Nutrient {

	private Long id;
	private NutrientType type;
	private String quantityString;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public NutrientType getType() {
		return type;
	}

	public void setType(NutrientType type) {
		this.type = type;
	}

	public String getQuantityString() {
		return quantityString;
	}

	public void setQuantityString(String quantityString) {
		this.quantityString = quantityString;
	}

	/** The numeric value of the quantity string; 0 when it is empty or not a number. */
	public Float getQuantity() {
		Fraction f = Amount.parseQuantity(quantityString);
		// Only a null Fraction maps to 0; otherwise the value is the fraction as a float, so 3/4
		// gives 0.75.
		return Float.valueOf(f == null ? 0f : f.floatValue());
	}
}
