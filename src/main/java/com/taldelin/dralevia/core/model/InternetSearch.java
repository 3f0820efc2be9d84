package com.taldelin.dralevia.core.model;

/**
 * One result of an internet recipe search, parsed from a results page: the page address, the
 * address to show, its title and description, picture, rating and ingredient summary. Not
 * stored.
 */
public class InternetSearch {

	/**
	 * All fields start null; a result page may leave any of them unset.
	 */
	private String pageURL;
	private String pageDisplayURL;
	private String pageTitle;
	private String pageDescription;
	private String imageUrl;
	/**
	 * Kept as found on the page, not parsed into a number.
	 */
	private String ratingInfo;
	private String ingredientInfo;

	public void setPageURL(String pageURL) {
		this.pageURL = pageURL;
	}

	public void setPageDisplayURL(String pageDisplayURL) {
		this.pageDisplayURL = pageDisplayURL;
	}

	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}

	public void setPageDescription(String pageDescription) {
		this.pageDescription = pageDescription;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setRatingInfo(String ratingInfo) {
		this.ratingInfo = ratingInfo;
	}

	public void setIngredientInfo(String ingredientInfo) {
		this.ingredientInfo = ingredientInfo;
	}
}
