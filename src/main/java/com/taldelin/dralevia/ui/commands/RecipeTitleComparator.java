/*
 * Orders RecipeDescriptor objects by title with String.compareTo, which is case-sensitive, so
 * "Zucchini" sorts before "apple"; a null title throws NullPointerException.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.RecipeDescriptor;

import java.util.Comparator;

class RecipeTitleComparator implements Comparator {

	@Override
	public int compare(Object first, Object second) {
		RecipeDescriptor left = (RecipeDescriptor) first;
		RecipeDescriptor right = (RecipeDescriptor) second;
		return left.getTitle().compareTo(right.getTitle());
	}

}
