package com.taldelin.dralevia.ui.messages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Label, section, tab and dialog title texts read from
 * com/taldelin/dralevia/ui/messages/label_messages.properties.
 */
public class LabelMessages {
	/**
	 * Dotted base name; getBundle finds label_messages.properties and its locale variants in this
	 * package.
	 */
	private static final String BUNDLE_NAME = "com.taldelin.dralevia.ui.messages.label_messages"; //$NON-NLS-1$

	/**
	 * Loaded once at class initialization. A missing bundle makes the class fail to load.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private LabelMessages() {
	}

	/**
	 * Returns the text as written. A missing key comes back unchanged.
	 */
	public static String getMessage(String key) {
		try {
			// getString throws for an absent key, and for a null key it throws
			// NullPointerException, which is not caught.
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key shows up on screen as the key itself instead of failing the dialog.
			return key;
		}
	}

	/** Same as {@link #getMessage(String)}. */
	public static String getString(String key) { return getMessage(key); }
}
