package com.taldelin.dralevia.core.model;

/**
 * One line of a recipe or menu. Maps to INGREDIENT (ID, AMOUNT_QTY, AMOUNT_QTY_STRING,
 * AMOUNT_UNIT, PRE_QUALIFIER, POST_QUALIFIER, INGREDIENT_FOOD_ID, INGREDIENT_RECIPE_ID, BRAND_ID,
 * DISPLAY_ORDER, PARENT_ID): amount holds the three AMOUNT_ columns; recipeDescriptor is set
 * when the line is another recipe (a recipe inside a recipe, or a recipe planned in a menu).
 * PARENT_ID is the recipe or menu that owns the ingredient list.
 */
public class Ingredient {

	/**
	 * No equals or hashCode here: two Ingredient objects for the same row are different in sets
	 * and lists.
	 */
	private Long id;
	private Amount amount;
	private String preQualifier;
	private String postQualifier;
	private Food food;
	private RecipeDescriptor recipeDescriptor;
	private Brand brand;
	/**
	 * Primitive, so an unset order reads as 0, never null.
	 */
	private int displayOrder;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Amount getAmount() {
		return amount;
	}

	public void setAmount(Amount amount) {
		// Holds the Amount itself; later setQuantityString calls on it change this line.
		this.amount = amount;
	}

	/** INGREDIENT.PRE_QUALIFIER, text before the food ("finely chopped"). */
	public String getPreQualifier() {
		return preQualifier;
	}

	public void setPreQualifier(String preQualifier) {
		this.preQualifier = preQualifier;
	}

	/** INGREDIENT.POST_QUALIFIER, text after the food ("divided"). */
	public String getPostQualifier() {
		return postQualifier;
	}

	public void setPostQualifier(String postQualifier) {
		this.postQualifier = postQualifier;
	}

	public Food getFood() {
		return food;
	}

	public void setFood(Food food) {
		this.food = food;
	}

	/** INGREDIENT.INGREDIENT_RECIPE_ID. */
	public RecipeDescriptor getRecipeDescriptor() {
		return recipeDescriptor;
	}

	public void setRecipeDescriptor(RecipeDescriptor recipeDescriptor) {
		this.recipeDescriptor = recipeDescriptor;
	}

	public Brand getBrand() {
		return brand;
	}

	public void setBrand(Brand brand) {
		this.brand = brand;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}
}
