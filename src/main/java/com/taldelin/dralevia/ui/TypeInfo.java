/*
 * Lists the kinds of item in the program and numbers each from one, COOKBOOK as 1 through
 * FOOD_GROUP as 9.
 */
package com.taldelin.dralevia.ui;

public enum TypeInfo {
	COOKBOOK,
	CHAPTER,
	FOLDER,
	RECIPE,
	INFORMATION,
	CATEGORY,
	MENU,
	PLANNER,
	FOOD_GROUP;
	
	public static long valueOfType(TypeInfo type) {
		TypeInfo[] type_info = TypeInfo.values();
		
		for (int i = 0; i < type_info.length; i++) {
			if (type.equals(type_info[i])) return (long) (i + 1);
		}
		
		return 0;
	}
	
	public int value() {
		return ordinal() + 1;
	}
}
