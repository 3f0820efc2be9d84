/*
 * Sorts shopping list items by item name in ascending order with String.compareTo, so the order is
 * case-sensitive and a null name throws.
 */
package com.taldelin.dralevia.ui.support2;

import com.taldelin.dralevia.core.model.ShoppingListItem;

import java.util.Comparator;

final class ShoppingItemNameComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		ShoppingListItem i1 = (ShoppingListItem) o1;
		ShoppingListItem i2 = (ShoppingListItem) o2;

		return i1.getItemName().compareTo(i2.getItemName());
	}
}
