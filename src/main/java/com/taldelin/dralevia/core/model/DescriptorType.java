package com.taldelin.dralevia.core.model;

/**
 * Kind of a DESCRIPTOR row. value() is the TYPE_INFO id stored in DESCRIPTOR.TYPE
 * (1 COOKBOOK, 2 CHAPTER, 3 FOLDER, 4 RECIPE, 6 CATEGORY, 7 MENU). SMART_FOLDER has no
 * TYPE_INFO row: it marks categories whose recipes are computed (recently added, viewed, ...).
 */
public enum DescriptorType {
	COOK_BOOK(1),
	CHAPTER(2),
	FOLDER(3),
	RECIPE(4),
	CATEGORY(6),
	MENU(7),
	/**
	 * 0 is no TYPE_INFO id; fromValue(0) answers SMART_FOLDER.
	 */
	SMART_FOLDER(0);

	private final int value;

	private DescriptorType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}

	/** The type for a DESCRIPTOR.TYPE value, or null for an unknown value. */
	public static DescriptorType fromValue(Integer value) {
		if (value == null) {
			return null;
		}
		// Values must stay distinct; otherwise the first constant in declaration order wins.
		for (DescriptorType type : values()) {
			if (type.value == value.intValue()) {
				return type;
			}
		}
		return null;
	}
}
