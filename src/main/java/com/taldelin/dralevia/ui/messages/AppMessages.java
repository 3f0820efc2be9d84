package com.taldelin.dralevia.ui.messages;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message texts (dialog titles and bodies, progress and tool tip texts) read from
 * com/taldelin/dralevia/ui/messages/app_messages.properties.
 */
public class AppMessages {
	/**
	 * Base name only; ResourceBundle picks the locale-specific file from it.
	 */
	private static final String BUNDLE_NAME = "com.taldelin.dralevia.ui.messages.app_messages"; //$NON-NLS-1$

	/**
	 * Loaded once at class initialization. A missing bundle makes the class fail to load.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private AppMessages() {
	}

	/**
	 * Without arguments the text is returned as written; with arguments it is a MessageFormat
	 * pattern filled with them. A missing key comes back unchanged, so a text that is itself
	 * passed in as a key shows as it is.
	 */
	public static String getMessage(String key, Object... args) {
		String text;
		try {
			text = RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
		// Without arguments there is no MessageFormat pass, so quotes and braces show as written.
		if (args.length == 0) {
			return text;
		}
		// MessageFormat treats single quotes as escapes, so a literal apostrophe in a text used
		// with arguments must be written twice.
		return MessageFormat.format(text, args);
	}

	/** Same as {@link #getMessage(String, Object...)} without arguments. */
	public static String getString(String key) { return getMessage(key); }

	/** Same as {@link #getMessage(String, Object...)}. */
	public static String format(String key, Object... args) { return getMessage(key, args); }

	/** Same as {@link #getMessage(String, Object...)} without arguments. */
	public static String a(String key) { return getMessage(key); }
}
