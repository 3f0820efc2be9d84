/*
 * Carries the details of one book offering as plain strings: application and book names, each with
 * a separately set escaped form, links, image, price, SKU, product UUID and theme name, alongside
 * a list of cookbook names. Nothing is validated or derived. Each setter stores its argument as
 * given, and the escaped forms are never computed from the plain ones here.
 */
package com.taldelin.dralevia.ui.model;

import java.util.ArrayList;

public class BookInfo {

	private String appName;
	private String appNameEscaped;
	private String url;	
	private String image;
	private String bookName;
	private String bookNameEscaped;
	/**
	 * Built empty with the object and never reassigned, so it is never null; entries only ever
	 * accumulate.
	 */
	private ArrayList<String> cookbooks = new ArrayList<String>();
	private String price;
	private String downloadUrl;
	private String sku;	
	private String productUuid;
	private String themeName;

	
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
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
	/**
	 * Returns the live list rather than a copy, so changes made by the caller change this object.
	 */
	public ArrayList<String> getCookbooks() {
		return cookbooks;
	}
	/**
	 * Appends instead of replacing, despite the setter name; two calls with "A" leave ["A", "A"].
	 */
	public void setCookbook(String cookbook) {
		cookbooks.add(cookbook);
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public String getAppNameEscaped() {
		return appNameEscaped;
	}
	public void setAppNameEscaped(String appNameEscaped) {
		this.appNameEscaped = appNameEscaped;
	}
	public String getSku() {
		return sku;
	}
	public void setSku(String sku) {
		this.sku = sku;
	}
	public String getBookName() {
		return bookName;
	}
	public void setBookName(String bookName) {
		this.bookName = bookName;
	}
	public String getBookNameEscaped() {
		return bookNameEscaped;
	}
	public void setBookNameEscaped(String bookNameEscaped) {
		this.bookNameEscaped = bookNameEscaped;
	}
	public String getProductUuid() {
		return productUuid;
	}
	public void setProductUuid(String productUuid) {
		this.productUuid = productUuid;
	}
	public String getThemeName() {
		return themeName;
	}
	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}
	
	
	
}
