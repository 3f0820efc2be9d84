/*
 * Classifies the OS once at class load: an os.name containing "mac" in any case is Mac, and
 * anything else counts as Windows.
 */
package com.taldelin.dralevia.ui.support;

public class PlatformSupport {

	private static final String OS_NAME;

	private static final boolean IS_WIN;

	static {
		OS_NAME = System.getProperty("os.name");
		IS_WIN = !OS_NAME.toLowerCase().contains("mac");
	}

	public static boolean isWin() {
		return IS_WIN;
	}

	public static boolean isMac() {
		return !IS_WIN;
	}

}
