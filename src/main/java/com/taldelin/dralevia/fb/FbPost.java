/*
 * Holds a post's title and description as plain mutable fields; FbUtil sends them as the name and
 * message fields.
 */
package com.taldelin.dralevia.fb;

/**
 * A Facebook post: title and description.
 */
public class FbPost {

	private String title;
	private String description;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
