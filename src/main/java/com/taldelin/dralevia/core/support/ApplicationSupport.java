package com.taldelin.dralevia.core.support;

/**
 * State of the running application that start-up decides and the pages read.
 */
public final class ApplicationSupport {

	/**
	 * True while the program runs as a test drive (no edition bought and the test-drive period not
	 * over). Start-up sets it; it is off until then.
	 */
	public static boolean TEST_DRIVE_MODE = false;

	/**
	 * Days left in the test drive; -1 when the test drive is over or not running. Start-up sets it.
	 */
	public static int TEST_DRIVE_DIFF = -1;

	/**
	 * These fields are plain statics without volatile or locking. Start-up must set them before
	 * other threads read them.
	 */
	private ApplicationSupport() {
		// exists only to defeat instantiation.
	}
}
