/*
 * Holds one theme listing as plain strings: the name and a separately set escaped name, link,
 * image, SKU, download link and price. Each setter stores its argument unchanged, and the escaped
 * name is never derived from the plain name here, so both must be set.
 */
package com.taldelin.dralevia.ui.model;

public class ThemeInfo {
	private String themeName;
	private String url;	
	private String image;
	private String sku;
	private String themeNameEscaped;
	private String downloadUrl;
	/**
	 * Price is text and is never parsed here.
	 */
	private String price;
	
	
	public String getThemeName() {
		return themeName;
	}
	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getSku() {
		return sku;
	}
	public void setSku(String sku) {
		this.sku = sku;
	}
	public String getThemeNameEscaped() {
		return themeNameEscaped;
	}
	public void setThemeNameEscaped(String themeNameEscaped) {
		this.themeNameEscaped = themeNameEscaped;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	

}
