package com.taldelin.dralevia.core.util;

import java.util.TimeZone;

/**
 * Date and time helpers.
 */
public final class DateTimeUtil {

	private DateTimeUtil() {
		// exists only to defeat instantiation.
	}

	/**
	 * Returns the offset of the local time zone from UTC at this moment, daylight saving included.
	 *
	 * @return the offset in minutes, for example -420 for UTC-7.
	 */
	public static int getCurrentTimezoneOffset() {
		// Positive east of UTC, and the division truncates: UTC+05:45 is 20700000 ms, which gives
		// 345.
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 1000);
	}
}
