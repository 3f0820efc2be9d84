package com.dralevia.ui;

/**
 * Entity kinds that media and exported items belong to, with the numeric entity type codes stored
 * in the database (the same one-based codes as TypeInfo: cookbook 1, chapter 2, recipe 4,
 * category 6).
 */
public enum EntityType {
	/**
	 * The codes are fixed numbers, not ordinals, so reordering or inserting constants does not
	 * change them.
	 */
	COOKBOOK(1),
	CHAPTER(2),
	RECIPE(4),
	CATEGORY(6);

	private final int code;

	private EntityType(int code) {
		this.code = code;
	}

	/**
	 * @return the entity type code of the type.
	 */
	public static int getCode(EntityType type) {
		return type.code;
	}

	/**
	 * @return the entity type code of the type.
	 */
	public static long getTypeId(EntityType type) {
		// The same code as getCode, widened to long.
		return type.code;
	}
}
