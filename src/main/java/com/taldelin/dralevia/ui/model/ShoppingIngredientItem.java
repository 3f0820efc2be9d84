/*
 * Holds one shopping list line: print text, item name, amount, brand and price as strings, plus an
 * integer index that defaults to 0, each stored by its setter as given.
 */
package com.taldelin.dralevia.ui.model;

public class ShoppingIngredientItem {
	
	private String print;
	private String itemName;
	/**
	 * Amount and price are text, so units and symbols stay as written.
	 */
	private String amount;
	private String brandName;
	private String price;
	private int index;

	public String getPrint() {
		return print;
	}
	public void setPrint(String print) {
		this.print = print;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getBrandName() {
		return brandName;
	}
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	
	
}
