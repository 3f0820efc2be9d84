package com.dralevia.ui;

/**
 * Entity kinds that media belong to. The constants follow the order of TypeInfo, so ordinal() + 1
 * is the entity type code stored with media (cookbook 1, chapter 2, recipe 4, category 6); some
 * callers use that sum directly. Every static method returns that code.
 */
public enum MediaType2 {
	COOKBOOK,
	CHAPTER,
	FOLDER,
	RECIPE,
	INFORMATION,
	CATEGORY;

	/**
	 * The code depends on the position, so a constant added anywhere but at the end changes stored
	 * codes: FOLDER is 3 and INFORMATION is 5. A null type throws NullPointerException.
	 */
	private int code() {
		return ordinal() + 1;
	}

	public static int entityTypeCode(MediaType2 type) {
		return type.code();
	}

	public static long entityTypeOf(MediaType2 type) {
		return type.code();
	}

	public static long getCode(MediaType2 type) {
		return type.code();
	}

	public static long getEntityCode(MediaType2 type) {
		return type.code();
	}

	public static int getTypeId(MediaType2 type) {
		return type.code();
	}

	public static long getTypeKey(MediaType2 type) {
		return type.code();
	}

	public static long of(MediaType2 type) {
		return type.code();
	}

	public static int toCode(MediaType2 type) {
		return type.code();
	}

	public static long toId(MediaType2 type) {
		return type.code();
	}

	public static long toKey(MediaType2 type) {
		return type.code();
	}

	public static long toType(MediaType2 type) {
		return type.code();
	}

	public static long toTypeCode(MediaType2 type) {
		return type.code();
	}

	public static long toTypeId(MediaType2 type) {
		return type.code();
	}

	public static long typeIdOf(MediaType2 type) {
		return type.code();
	}

	public static long typeOf(MediaType2 type) {
		return type.code();
	}
}
