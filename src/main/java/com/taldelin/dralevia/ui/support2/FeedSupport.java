package com.taldelin.dralevia.ui.support2;

import com.taldelin.dralevia.core.support.FileSupport;

import java.io.File;
import java.util.Properties;

/**
 * Helpers for the start page feeds.
 */
public final class FeedSupport {

	private FeedSupport() {
	}

	/**
	 * The source the default feeds are chosen for: the partner id of the workspace's
	 * branding.properties, or null when there is none (the general default feeds).
	 */
	public static String getDefaultFeedSource() {
		File propertyFile = FileSupport.getWorkspaceFile("branding.properties");
		Properties p = FileSupport.readProperties(propertyFile);
		// When readProperties gives null or the key is absent, the result is null, which selects
		// the general default feeds.
		return p == null ? null : p.getProperty("partner.id");
	}
}
