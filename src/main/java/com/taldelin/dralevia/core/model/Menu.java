package com.taldelin.dralevia.core.model;

/**
 * A planned menu: a DESCRIPTOR row of type MENU (see AbstractDescriptor) whose ingredients
 * (INGREDIENT rows with PARENT_ID = the menu) are the recipes and foods planned, each ingredient
 * pointing to its recipe through INGREDIENT_RECIPE_ID.
 */
public class Menu extends Recipe {

	/**
	 * This runs after the RecipeDescriptor constructor, so it replaces the RECIPE type with MENU.
	 */
	public Menu() {
		setType(Integer.valueOf(DescriptorType.MENU.value()));
	}
}
