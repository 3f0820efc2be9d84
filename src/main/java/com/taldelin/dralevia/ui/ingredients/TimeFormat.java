package com.taldelin.dralevia.ui.ingredients;

/**
 * The forms a preparation or cook time can be written in, as recognised by
 * RecipeHelper.detectTimeFormat(String) and read by RecipeHelper.parseTimeValue(...), e.g.
 * INTEGER_WITH_MINUTES for "20 minutes", HOURS_ADD_IN_FRACTION for "1 1/2 hours" and
 * TO_WITH_MINS_SPACE for "10-15 mins". ANY is a text in no known form; EMPTY_TIME is no time.
 */
public enum TimeFormat {
	ANY,
	EMPTY_TIME,
	/**
	 * The forms are told apart by RecipeHelper.detectTimeFormat; a new constant also needs
	 * handling there and in parseTimeValue.
	 */
	ONLY_INTEGER,
	INTEGER_WITH_COLON,
	INTEGER_WITH_MINUTES,
	INTEGER_WITH_MINS,
	HOURS_IN_FRACTION,
	HRS_IN_FRACTION,
	HOURS_IN_DECIMAL,
	HRS_IN_DECIMAL,
	HOURS_IN_WHOLE,
	HRS_IN_WHOLE,
	HOURS_WITH_COLON,
	HRS_WITH_COLON,
	HOURS_ADD_IN_FRACTION,
	HRS_ADD_IN_FRACTION,
	TO_WITH_MINUTES_SPACE,
	TO_WITH_MINUTES,
	TO_WITH_MINS_SPACE,
	TO_WITH_MINS,
	TO_WITH_HOURS_SPACE,
	TO_WITH_HOURS,
	TO_WITH_HRS_SPACE,
	TO_WITH_HRS
}
