package com.taldelin.dralevia.ui.model;

import org.eclipse.swt.graphics.Image;

/**
 * Entry for an OCR tool, pairing a display name with a file name.
 */
public class OcrToolItem {
	private String name;
	private String tooltip;
	private Image image;
	private String fileName;
	
	public OcrToolItem(String name, String fname, String tooltip, Image image) {
		this.name = name;
		this.tooltip = tooltip;
		this.fileName=fname;
		this.image = image;
	}

	/**
	 * With this constructor the tooltip falls back to the name and the image stays null.
	 */
	public OcrToolItem(String name,String fname) {
		this.name = name;
		this.tooltip = name;
		this.fileName=fname;
	}

	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the tooltip
	 */
	public String getTooltip() {
		return tooltip;
	}

	/**
	 * @param tooltip the tooltip to set
	 */
	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	/**
	 * @return the image
	 */
	public Image getImage() {
		return image;
	}

	/**
	 * @param image the image to set
	 */
	public void setImage(Image image) {
		this.image = image;
	}
	
	/**
	 * Reads and writes the same field that the constructors fill from fname.
	 */
	public String getFname() {
		return fileName;
	}

	public void setFname(String fname) {
		this.fileName = fname;
	}

}
