package com.taldelin.dralevia.core.model;

/**
 * One nutrition facts row of a shopping list: the nutrient type name (CALORIES, TOTAL_FAT, ...),
 * the amount per serving and the percent of the daily value, both as display text.
 */
public class NutritionDailyVaue {

	private String name;
	private String amtPerServing;
	/**
	 * Display text only, such as a percent already formatted; nothing here computes it from
	 * amtPerServing.
	 */
	private String dailyVal;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAmtPerServing() {
		return amtPerServing;
	}

	public void setAmtPerServing(String amtPerServing) {
		this.amtPerServing = amtPerServing;
	}

	public String getDailyVal() {
		return dailyVal;
	}

	public void setDailyVal(String dailyVal) {
		this.dailyVal = dailyVal;
	}
}
