package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Group;

import java.util.Comparator;

/**
 * Produces am appropriate ordering for displayed items based on their <code>Group</code> order levels.
 * 
 *
 */
class GroupOrderComparator implements Comparator {
	
	private ShoppingAndNutritionEditor editor;

	GroupOrderComparator(ShoppingAndNutritionEditor editor) {
		this.editor = editor;
	}

	public int compare(Object o1, Object o2) {
		// Both arguments must be Group with a non-null order, or the cast or intValue throws.
		Group g1 = (Group) o1;
		Group g2 = (Group) o2;
		// Orders are compared as ints; equal orders give 0, larger orders sort later, smaller ones
		// earlier.
		if (g1.getOrder().intValue() - g2.getOrder().intValue() == 0) {
			return 0;
		}
		if (g1.getOrder().intValue() > g2.getOrder().intValue()) {
			return 1;
		}
		return -1;
	}

}
