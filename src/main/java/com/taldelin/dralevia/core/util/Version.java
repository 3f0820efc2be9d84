package com.taldelin.dralevia.core.util;

import com.taldelin.dralevia.core.support.FileSupport;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * A dotted version number (major.minor.micro), the version of the running program, and the
 * edition checks.
 * <p>
 * The editions are recorded by marker files in the workspace folder that the upgrade paths write
 * ("version11" when a valid upgrade code is entered, "version12" after the upgrade purchase, and
 * "version10", "version13", "version14" in the same way for those editions). An edition includes
 * the features of the editions below it, so each check also answers true when a higher edition's
 * marker is present. A workspace without markers answers false to every check.
 */
public final class Version implements Comparable<Version> {

	/** Symbolic name of the program's bundle, whose version is the program version. */
	private static final String UI_BUNDLE_ID = "com.taldelin.dralevia.ui";

	/** Prefix of the edition marker files in the workspace folder. */
	private static final String EDITION_MARKER_PREFIX = "version";

	private final int major;
	private final int minor;
	private final int micro;

	/**
	 * Parses a version such as "10.6.8". Missing parts count as 0; anything after the digits of a
	 * part ("0-45-generic", "3b") is ignored, and a part without digits counts as 0.
	 *
	 * @param version the version text.
	 */
	public Version(String version) {
		final int[] parts = new int[3];
		if (version != null) {
			// Parts after the third are ignored, and an empty text gives one empty part that
			// counts as 0.
			final String[] split = version.trim().split("\\.");
			for (int i = 0; i < parts.length && i < split.length; i++) {
				parts[i] = leadingNumber(split[i]);
			}
		}
		major = parts[0];
		minor = parts[1];
		micro = parts[2];
	}

	private Version(int major, int minor, int micro) {
		this.major = major;
		this.minor = minor;
		this.micro = micro;
	}

	private static int leadingNumber(String part) {
		int end = 0;
		while (end < part.length() && Character.isDigit(part.charAt(end))) {
			end++;
		}
		if (end == 0) {
			return 0;
		}
		try {
			return Integer.parseInt(part.substring(0, end));
		} catch (NumberFormatException e) {
			// Too many digits for an int, as in "99999999999", clamps to Integer.MAX_VALUE, so the
			// part still compares above any normal one.
			return Integer.MAX_VALUE;
		}
	}

	/**
	 * @return the version of the running program (the version of its bundle), or 0.0.0 if the
	 *         bundle is not loaded.
	 */
	public static Version getCurrentVersion() {
		final Bundle bundle = Platform.getBundle(UI_BUNDLE_ID);
		if (bundle == null) {
			// 0.0.0 compares below every version with a non-zero part.
			return new Version(0, 0, 0);
		}
		final org.osgi.framework.Version v = bundle.getVersion();
		// The OSGi qualifier is dropped, so 10.6.8.qualifier and 10.6.8 are equal.
		return new Version(v.getMajor(), v.getMinor(), v.getMicro());
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	@Override
	public int compareTo(Version other) {
		if (major != other.major) {
			return Integer.compare(major, other.major);
		}
		if (minor != other.minor) {
			return Integer.compare(minor, other.minor);
		}
		return Integer.compare(micro, other.micro);
	}

	@Override
	public boolean equals(Object obj) {
		// Equality goes through compareTo, so "10.6" equals "10.6.0".
		return (obj instanceof Version) && compareTo((Version) obj) == 0;
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as compareTo, which keeps it consistent with equals.
		return (major * 31 + minor) * 31 + micro;
	}

	@Override
	public String toString() {
		return major + "." + minor + "." + micro;
	}

	private static boolean hasEditionMarker(int edition) {
		// isFile means a folder bearing the marker's name does not count.
		return FileSupport.getWorkspaceFile(EDITION_MARKER_PREFIX + edition).isFile();
	}

	/** @return true if edition 10 or higher is activated in this workspace. */
	public static boolean isVersion10() {
		// Each check falls through to the next higher edition, so this one may test up to five
		// files on every call.
		return hasEditionMarker(10) || isVersion11();
	}

	/** @return true if edition 11 or higher is activated in this workspace. */
	public static boolean isVersion11() {
		return hasEditionMarker(11) || isVersion12();
	}

	/** @return true if edition 12 or higher is activated in this workspace. */
	public static boolean isVersion12() {
		return hasEditionMarker(12) || isVersion13();
	}

	/** @return true if edition 13 or higher is activated in this workspace. */
	public static boolean isVersion13() {
		return hasEditionMarker(13) || isVersion14();
	}

	/** @return true if edition 14 is activated in this workspace. */
	public static boolean isVersion14() {
		return hasEditionMarker(14);
	}
}
