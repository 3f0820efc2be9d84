/*
 * Looks up UI strings from one resource bundle. A missing key is logged through the plugin log
 * rather than thrown. The bundle and logger are both set during class initialization, so the
 * plugin activator must already have a default instance when Messages is first used.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class Messages {
	private static final String BUNDLE_NAME = "com.taldelin.dralevia.ui.messages"; //$NON-NLS-1$

	/**
	 * If the bundle cannot be found, getBundle throws here and class initialization fails, so
	 * every later call to Messages fails too.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private static ILog logger = null;

	static {
		logger = PluginActivator.getDefault().getLog();
	}

	private Messages() {
	}

	/**
	 * A missing key is logged as an error and comes back wrapped in '!', e.g.
	 * "!DraleviaRecipePage.cancel!".
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e
					.getMessage(), e);
			logger.log(status);
			return '!' + key + '!';
		}
	}
}
