package com.taldelin.dralevia.core.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A full recipe: its DESCRIPTOR row (see AbstractDescriptor) plus the RECIPE row
 * (ID, INSTRUCTIONS, SERVES, YIELD, RANK, COOKTIME, COOKTIME_STRING, PREPTIME, PREPTIME_STRING),
 * its ingredients (INGREDIENT rows whose PARENT_ID is the recipe) and its categories
 * (RECIPE_CATEGORY). Times are in minutes; the time strings are what the user typed or what was
 * captured. imageurl is the address of the picture of a captured recipe.
 */
public class Recipe extends RecipeDescriptor {

	private String instructions;
	/**
	 * Serves defaults to 1 and the times to 0, so a new recipe reads as numbers, not null.
	 */
	private Integer serves = Integer.valueOf(1);
	private String yield;
	private Integer rank;
	private Integer cookTime = Integer.valueOf(0);
	private String cookTimeString;
	private Integer prepTime = Integer.valueOf(0);
	private String prepTimeString;
	/**
	 * Only the int setters fill these; they stay null until called and do not follow later changes
	 * to cookTime or prepTime.
	 */
	private String cookTimeConvertedString;
	private String prepTimeConvertedString;
	private String imageurl;
	private List<Ingredient> ingredients;
	private List<Category> categories;

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	/** RECIPE.SERVES, the number of servings the ingredient amounts are for (default 1). */
	public Integer getServes() {
		return serves;
	}

	public void setServes(Integer serves) {
		this.serves = serves;
	}

	/** RECIPE.YIELD, free text such as "2 loaves". */
	public String getYield() {
		return yield;
	}

	public void setYield(String yield) {
		this.yield = yield;
	}

	/** RECIPE.RANK, the user's rating. */
	public Integer getRank() {
		return rank;
	}

	public void setRank(Integer rank) {
		this.rank = rank;
	}

	/** RECIPE.COOKTIME in minutes. */
	public Integer getCookTime() {
		return cookTime;
	}

	public void setCookTime(Integer cookTime) {
		this.cookTime = cookTime;
	}

	/** RECIPE.COOKTIME_STRING. */
	public String getCookTimeString() {
		return cookTimeString;
	}

	public void setCookTimeString(String cookTimeString) {
		this.cookTimeString = cookTimeString;
	}

	/** RECIPE.PREPTIME in minutes. */
	public Integer getPrepTime() {
		return prepTime;
	}

	public void setPrepTime(Integer prepTime) {
		this.prepTime = prepTime;
	}

	/** RECIPE.PREPTIME_STRING. */
	public String getPrepTimeString() {
		return prepTimeString;
	}

	public void setPrepTimeString(String prepTimeString) {
		this.prepTimeString = prepTimeString;
	}

	/** The cook time given with setCookTimeConvertedString, as "h:mm". */
	public String getCookTimeConvertedString() {
		return cookTimeConvertedString;
	}

	/** Stores a number of minutes as "h:mm" (90 gives "1:30", 45 gives "0:45"). */
	public void setCookTimeConvertedString(int minutes) {
		this.cookTimeConvertedString = toHoursAndMinutes(minutes);
	}

	/** The preparation time given with setPrepTimeConvertedString, as "h:mm". */
	public String getPrepTimeConvertedString() {
		return prepTimeConvertedString;
	}

	/** Stores a number of minutes as "h:mm" (90 gives "1:30", 45 gives "0:45"). */
	public void setPrepTimeConvertedString(int minutes) {
		this.prepTimeConvertedString = toHoursAndMinutes(minutes);
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public List<Ingredient> getIngredients() {
		return ingredients;
	}

	/** Keeps the given list itself; any other collection is copied into a list. */
	public void setIngredients(Collection<Ingredient> ingredients) {
		// Null or a List is stored as is, so later changes to the caller's list show here; any
		// other collection, such as a Set, is copied in its iteration order.
		if (ingredients == null || ingredients instanceof List) {
			this.ingredients = (List<Ingredient>) ingredients;
		} else {
			this.ingredients = new ArrayList<Ingredient>(ingredients);
		}
	}

	/** The categories the recipe is linked to (RECIPE_CATEGORY). */
	public List<Category> getCategories() {
		return categories;
	}

	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}

	private static String toHoursAndMinutes(int minutes) {
		// Negative minutes show as "0:00" rather than "0:-5".
		if (minutes < 0) {
			minutes = 0;
		}
		int hours = minutes / 60;
		int rest = minutes % 60;
		// Only the minutes are padded: 65 gives "1:05". Hours are neither padded nor capped, so
		// 1500 gives "25:00".
		return hours + ":" + (rest < 10 ? "0" : "") + rest;
	}
}
