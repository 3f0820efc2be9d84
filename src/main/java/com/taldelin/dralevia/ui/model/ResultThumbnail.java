package com.taldelin.dralevia.ui.model;

/**
 * The picture shown next to an internet search hit: its address and the width and height given
 * in the results page, kept as the page wrote them (e.g. "90").
 */
public class ResultThumbnail {

	private String imageSrc;
	/**
	 * Kept as text. Nothing here checks that these are numbers, so parse them and handle null
	 * before using them as sizes.
	 */
	private String width;
	private String height;

	public String getImageSrc() {
		return imageSrc;
	}

	public void setImageSrc(String imageSrc) {
		this.imageSrc = imageSrc;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}
}
