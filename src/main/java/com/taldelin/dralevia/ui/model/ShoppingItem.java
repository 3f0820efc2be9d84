/*
 * Groups shopping ingredient lines under a group name; the constructor and setItems keep the given
 * list itself, so later changes to it show through getItems.
 */
package com.taldelin.dralevia.ui.model;

import java.util.List;

public class ShoppingItem {
	private String groupName;
	private List<ShoppingIngredientItem> items;
	
	public ShoppingItem(String groupName, List<ShoppingIngredientItem> items) {
		this.groupName = groupName;
		this.items = items;
	}

	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public List<ShoppingIngredientItem> getItems() {
		return items;
	}
	public void setItems(List<ShoppingIngredientItem> items) {
		this.items = items;
	}
		
}
