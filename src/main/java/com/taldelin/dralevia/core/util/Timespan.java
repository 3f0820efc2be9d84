package com.taldelin.dralevia.core.util;

/**
 * Fixed durations used for timers, sleeps and time-outs.
 */
public enum Timespan {

	/**
	 * Each product ends in a long literal, so the arithmetic is done in long milliseconds.
	 */
	ONE_SECOND(1000L),
	TWO_SECONDS(2 * 1000L),
	TEN_SECONDS(10 * 1000L),
	THIRTY_SECONDS(30 * 1000L),
	ONE_MINUTE(60 * 1000L),
	TWO_MINUTES(2 * 60 * 1000L),
	TEN_MINUTES(10 * 60 * 1000L),
	TWENTY_MINUTES(20 * 60 * 1000L),
	ONE_HOUR(60 * 60 * 1000L),
	ONE_DAY(24 * 60 * 60 * 1000L);

	private final long millis;

	Timespan(long millis) {
		this.millis = millis;
	}

	/**
	 * @return the duration in milliseconds.
	 */
	public long milliseconds() {
		return millis;
	}
}
