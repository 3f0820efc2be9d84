package com.taldelin.dralevia.ui.pref;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Verify listener of the username field of the cloud preference page: a username is part of the
 * profile address (www.vendor.example/user/&lt;username&gt;), so only letters, digits, '.', '_' and
 * '-' may be typed or pasted.
 */
final class CloudFilterListener implements Listener {

	private CloudPreferencePage page;

	CloudFilterListener(CloudPreferencePage page) {
		this.page = page;
	}

	public void handleEvent(Event event) {
		String text = event.text == null ? "" : event.text;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// The c < 128 check keeps out non-ASCII letters and digits that
			// Character.isLetterOrDigit accepts, e.g. 'é'.
			if (!(c < 128 && (Character.isLetterOrDigit(c) || c == '.' || c == '_' || c == '-'))) {
				// One bad character rejects the whole typed or pasted text.
				event.doit = false;
				return;
			}
		}
	}
}
