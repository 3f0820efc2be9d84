package com.taldelin.dralevia.core.perfmon;

/**
 * Measures how long a named event takes, from construction until eventElapsed().
 */
public class EventTimer {

	private final String eventName;
	private final long start;

	public EventTimer(String eventName) {
		this.eventName = eventName;
		// nanoTime only measures elapsed time and is unaffected by changes to the wall clock.
		this.start = System.nanoTime();
	}

	/** A line such as "Test database migration state: 12 ms" with the time since construction. */
	public String eventElapsed() {
		// Integer division truncates, so 1.9 ms is reported as 1 ms.
		long millis = (System.nanoTime() - start) / 1000000L;
		return eventName + ": " + millis + " ms";
	}
}
