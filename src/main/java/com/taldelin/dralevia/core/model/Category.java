package com.taldelin.dralevia.core.model;

/**
 * A recipe category (DESCRIPTOR row of type CATEGORY, see AbstractDescriptor for the columns).
 * Its content holds the recipes linked to it through RECIPE_CATEGORY. Categories whose type is
 * SMART_FOLDER are smart folders: their recipes are computed, not linked.
 */
public class Category extends Folder {

	public Category() {
		// Replaces the CHAPTER type set by the Folder constructor, which runs first.
		setType(Integer.valueOf(DescriptorType.CATEGORY.value()));
	}
}
