package com.taldelin.dralevia.ui.ingredients;

/**
 * 
 * time of day information bean
 * 
 *
 */
public final class TimeOfDay {
	
	/** The minute. */
	private Integer minute;

	/** The hour. */
	private Integer hour;

	/** The second. */
	private Integer second;
	

	/**
	 * gets minute of time
	 * 
	 * @return the minute of time
	 * 
	 */
	public final Integer getMinute() {
		// Null when the minute was never set, since the field is a wrapper and not a primitive.
		return minute;
	}

	/**
	 * sets minute of time
	 * 
	 * @param minute
	 *            the minute of time
	 * 
	 */
	public final void setMinute(final Integer minute) {
		this.minute = minute;
	}

	/**
	 * gets hour of time
	 * 
	 * @return the hour of time
	 * 
	 */
	public final Integer getHour() {
		return hour;
	}

	/**
	 * sets hour of time
	 * 
	 * @param hour
	 *            the hour of time
	 * 
	 */
	public final void setHour(final Integer hour) {
		this.hour = hour;
	}

	/**
	 * gets second of time
	 * 
	 * @return the second of time
	 * 
	 */
	public final Integer getSecond() {
		return second;
	}

	/**
	 * sets second of time
	 * 
	 * @param second
	 *            the second of time
	 * 
	 */
	public final void setSecond(final Integer second) {
		this.second = second;
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String toString() {
		// Every field may be null and is printed as "null"; for hour 9, minute 5 and unset second
		// the result is "Time [hour=9, minute=5, second=null]".
		StringBuilder retval = new StringBuilder();
		retval.append("Time [");
		retval.append("hour=").append(hour);
		retval.append(", ").append("minute=").append(minute);
		retval.append(", second=").append(second).append("]");
		return retval.toString();
	}
}
