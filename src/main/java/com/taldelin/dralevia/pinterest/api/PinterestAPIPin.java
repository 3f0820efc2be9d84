package com.taldelin.dralevia.pinterest.api;

import java.util.Map;

/**
 * A pin as the API describes it: the page it links to, its note, its Pinterest URL and its images
 * by size name ("original", ...).
 */
public class PinterestAPIPin {

	private String id;
	private String link;
	private String note;
	private String url;
	/**
	 * Keyed by size name. It may be null or empty; toPins then falls back to another size or
	 * leaves the image unset.
	 */
	private Map<String, Image> image;

	public String getId() {
		return id;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getNote() {
		return note;
	}

	public String getUrl() {
		return url;
	}

	public Map<String, Image> getImage() {
		return image;
	}

	/** One size of the pin's image. */
	public static class Image {
		private String url;

		public String getUrl() {
			return url;
		}
	}
}
