/*
 * Describes one internet search hit: its source and display URLs, its title and description each
 * in plain and markup form, an optional thumbnail, rating and ingredients text, and an id fixed at
 * construction. Every field except the id can be replaced through its setter. The has-methods
 * report whether the optional thumbnail and rating are present.
 */
package com.taldelin.dralevia.ui.model;

public class ResultItem {

	private final String id;

	private String sourceUrl;
	private ResultThumbnail thumbnail;
	private String title;
	private String titleMarkup;
	private String description;
	private String descriptionMarkup;
	private String displayUrl;
	private String ingredients;
	private String rating;
	
	public ResultItem() {
		// Without an id, the current System.nanoTime reading becomes the id as decimal text.
		this.id = Long.toString(System.nanoTime());
	}
	
	public ResultItem(String id) {
		this.id = id;
	}
	
	public String getId() { return id; }
	
	/**
	 * Both checks test only for null, so an empty rating string still counts as present.
	 */
	public boolean hasThumbnail() { return (thumbnail != null); }
	
	public boolean hasRating() { return (rating != null); } 
	
	public String getSourceUrl() {
		return sourceUrl;
	}
	
	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitleMarkup() {
		return titleMarkup;
	}
	
	public void setTitleMarkup(String titleMarkup) {
		this.titleMarkup = titleMarkup;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getDescriptionMarkup() {
		return descriptionMarkup;
	}
	
	public void setDescriptionMarkup(String descriptionMarkup) {
		this.descriptionMarkup = descriptionMarkup;
	}
	
	public ResultThumbnail getThumbnail() {
		return thumbnail;
	}
	
	public void setThumbnail(ResultThumbnail thumbnail) {
		this.thumbnail = thumbnail;
	}
	
	public String getRating() {
		return rating;
	}
	
	public void setRating(String rating) {
		this.rating = rating;
	}
	
	public String getIngredients() {
		return ingredients;
	}
	
	public void setIngredients(String ingredients) {
		this.ingredients = ingredients;
	}
	
	public String getDisplayUrl() {
		return displayUrl;
	}
	
	public void setDisplayUrl(String displayUrl) {
		this.displayUrl = displayUrl;
	}	
	
}
