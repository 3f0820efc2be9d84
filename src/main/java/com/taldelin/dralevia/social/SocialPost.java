package com.taldelin.dralevia.social;

/**
 * A recipe to share: title, description, the address of its uploaded page and of its image.
 */
public class SocialPost {

	/**
	 * All fields start null. Nothing here checks that a post is complete before it is shared.
	 */
	private String title;
	private String description;
	private String htmlFile;
	private String imageFile;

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

	public String getHtmlFile() {
		return htmlFile;
	}

	public void setHtmlFile(String htmlFile) {
		this.htmlFile = htmlFile;
	}

	public String getImageFile() {
		return imageFile;
	}

	public void setImageFile(String imageFile) {
		this.imageFile = imageFile;
	}
}
