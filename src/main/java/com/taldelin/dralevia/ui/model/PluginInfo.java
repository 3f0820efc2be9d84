/*
 * Holds the name, link, image, flag name, price and SKU of one plugin listing as plain strings,
 * each stored by its setter without checks.
 */
package com.taldelin.dralevia.ui.model;

public class PluginInfo {

	private String pluginName;
	private String url;	
	private String image;
	private String flagName;
	/**
	 * Price is text, so it is shown as given and never parsed or formatted here.
	 */
	private String price;	
	private String sku;
	
	public String getPluginName() {
		return pluginName;
	}
	public void setPluginName(String pluginName) {
		this.pluginName = pluginName;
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
	
	public String getFlagName() {
		return flagName;
	}
	public void setFlagName(String flagName) {
		this.flagName = flagName;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	
	public String getSku() {
		return sku;
	}
	public void setSku(String sku) {
		this.sku = sku;
	}
}
