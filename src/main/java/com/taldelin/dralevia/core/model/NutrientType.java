package com.taldelin.dralevia.core.model;

/**
 * A kind of nutrient (CALORIES, TOTAL_FAT, ...). Maps to NUTRIENT_TYPE (ID, NAME, IS_DEFAULT);
 * the 15 default rows have fixed ids 1 to 15.
 */
public class NutrientType {

	private Long id;
	private String name;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// An unnamed type shows as empty text in lists, never as "null".
		return name == null ? "" : name;
	}
}
