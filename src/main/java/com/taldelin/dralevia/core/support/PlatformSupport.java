package com.taldelin.dralevia.core.support;

import com.taldelin.dralevia.core.util.Version;

/**
 * The Windows/Mac split of {@link com.taldelin.dralevia.ui.support.PlatformSupport}, inherited here,
 * plus the operating system version, the JVM data model and the user agent sent with web requests.
 */
public final class PlatformSupport extends com.taldelin.dralevia.ui.support.PlatformSupport {

	/** Version of the operating system, for example "10.15.7" on a Mac. */
	public static final String OS_VERSION = System.getProperty("os.version", "");

	private PlatformSupport() {
		// exists only to defeat instantiation.
	}

	/**
	 * @return true if the running JVM is a 32-bit one.
	 */
	public static boolean is32BitJvm() {
		// This property is specific to HotSpot and may be missing on other JVMs.
		final String model = System.getProperty("sun.arch.data.model");
		if (model != null && !model.isEmpty()) {
			return "32".equals(model);
		}
		// "amd64", "x86_64" and "aarch64" contain "64", while "x86" and "i386" do not. A missing
		// property gives "", which counts as 32-bit.
		final String arch = System.getProperty("os.arch", "");
		return !arch.contains("64");
	}

	/**
	 * @return the platform name the web services expect: "win" or "mac", split as {@link #isWin()}.
	 */
	public static String osName() {
		// Every platform not counted as Windows, Linux included, reports "mac".
		return isWin() ? "win" : "mac";
	}

	/**
	 * @return the user agent for requests made by the program: program version and platform.
	 */
	public static String userAgent() {
		// For example "Dralevia/<version> (Mac OS X 10.15.7; x86_64)". A missing property leaves
		// its part empty.
		return "Dralevia/" + Version.getCurrentVersion() + " (" + System.getProperty("os.name", "") + " "
				+ OS_VERSION + "; " + System.getProperty("os.arch", "") + ")";
	}
}
