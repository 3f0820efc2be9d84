package com.taldelin.dralevia.pinterest.rss;

/**
 * One item of a recipe feed: title, description, the page it links to, its image, the icon of
 * the site it comes from and the link opened from the start page.
 */
public class RssPin {

	/**
	 * All six fields start null and keep whatever their setters are given; no setter checks or
	 * trims its value.
	 */
	private String title;
	private String description;
	private String link;
	private String image;
	private String faviconSource;
	private String sourceLink;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setFaviconSource(String faviconSource) {
		this.faviconSource = faviconSource;
	}

	public void setSourceLink(String sourceLink) {
		this.sourceLink = sourceLink;
	}
}
