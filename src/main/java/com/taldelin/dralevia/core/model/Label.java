package com.taldelin.dralevia.core.model;

/**
 * A text row in the menu planner (e.g. a day or meal heading). Maps to LABEL (ID, LABEL,
 * DISPLAY_ORDER, PARENT_TYPE): labelText is the LABEL column.
 */
public class Label implements Model {

	/**
	 * No equals here: two Label objects for one row are not equal.
	 */
	private Long id;
	private String uuid;
	private String labelText;
	/**
	 * Primitive, so an unset order reads as 0.
	 */
	private int displayOrder;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getLabelText() {
		return labelText;
	}

	public void setLabelText(String labelText) {
		this.labelText = labelText;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}
}
