package com.taldelin.dralevia.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The shopping list built for a recipe or menu: its items (food group headers followed by their
 * items), the serving texts and the nutrition facts rows. Not stored.
 */
public class ShoppingList {

	private String title;
	private String servings;
	private String singleServe;
	/**
	 * Empty rather than null, so it can be shown before the accuracy is computed.
	 */
	private String accuracy = "";
	/**
	 * Each header row comes before its items, so the order of this list is the layout. Both lists
	 * start empty; the setters keep the given list itself, and a null passed in is stored.
	 */
	private List<ShoppingListItem> items = new ArrayList<ShoppingListItem>();
	private List<NutritionDailyVaue> dailyVal = new ArrayList<NutritionDailyVaue>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** The serving size text. */
	public String getServings() {
		return servings;
	}

	public void setServings(String servings) {
		this.servings = servings;
	}

	/** The servings per recipe text. */
	public String getSingleServe() {
		return singleServe;
	}

	public void setSingleServe(String singleServe) {
		this.singleServe = singleServe;
	}

	/**
	 * How much of the list the nutrition facts cover, as shown after "Accuracy: " (e.g. "75%":
	 * the share of items whose nutrients are known); "" before it is computed.
	 */
	public String getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(String accuracy) {
		this.accuracy = accuracy;
	}

	public List<ShoppingListItem> getItems() {
		return items;
	}

	public void setItems(List<ShoppingListItem> items) {
		this.items = items;
	}

	public List<NutritionDailyVaue> getDailyVal() {
		return dailyVal;
	}

	public void setDailyVal(List<NutritionDailyVaue> dailyVal) {
		this.dailyVal = dailyVal;
	}
}
