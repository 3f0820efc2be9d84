/*
 * Holds a share's description as one mutable field; GooglePlusUtil sends it as the content field.
 */
package com.taldelin.dralevia.googleplus;

/**
 * A Google+ share: its description.
 */
public class GPlus {

	private String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
