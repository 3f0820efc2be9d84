package com.taldelin.dralevia.ui.startpage.model;

/**
 * One item of the start page feed: title, description, the link it opens, its image and the icon
 * of the site it comes from.
 */
public class FeedItem {

	private String title;
	private String description;
	private String sourceUrl;
	private String imageUrl;
	private String faviconUrl;

	/**
	 * Leaves every field null until the setters fill them.
	 */
	public FeedItem() {
	}

	/**
	 * Description is the second argument, before sourceUrl. Mixing up the order compiles but swaps
	 * the fields.
	 */
	public FeedItem(String title, String description, String sourceUrl, String imageUrl, String faviconUrl) {
		this.title = title;
		this.description = description;
		this.sourceUrl = sourceUrl;
		this.imageUrl = imageUrl;
		this.faviconUrl = faviconUrl;
	}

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

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getFaviconUrl() {
		return faviconUrl;
	}

	public void setFaviconUrl(String faviconUrl) {
		this.faviconUrl = faviconUrl;
	}
}
