package com.taldelin.dralevia.core.model;

/**
 * The DESCRIPTOR row of a recipe (type RECIPE, see AbstractDescriptor for the columns), without
 * the RECIPE data; used for recipe lists. PARENT is the chapter the recipe is filed in.
 */
public class RecipeDescriptor extends Descriptor {

	/**
	 * Subclasses such as Menu run their constructor after this one and may replace the type.
	 */
	public RecipeDescriptor() {
		setType(Integer.valueOf(DescriptorType.RECIPE.value()));
	}

	/** The loaded chapter of the recipe, or null when it is not loaded or not a chapter. */
	@Override
	public Folder getParentDescriptor() {
		Descriptor parent = super.getParentDescriptor();
		// A parent of another kind returns null, so callers must check for null even when the
		// recipe has a parent.
		return parent instanceof Folder ? (Folder) parent : null;
	}
}
