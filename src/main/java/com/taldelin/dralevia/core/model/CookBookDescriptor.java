package com.taldelin.dralevia.core.model;

/**
 * The DESCRIPTOR row of a cook book (type COOK_BOOK, see AbstractDescriptor for the columns),
 * without chapters or COOKBOOK data.
 */
public class CookBookDescriptor extends Descriptor {

	public CookBookDescriptor() {
		// Every cook book, CookBook included, starts with type COOK_BOOK.
		setType(Integer.valueOf(DescriptorType.COOK_BOOK.value()));
	}
}
