/*
 * Selects the whole content of a text field when it gains focus, so typing replaces the old value;
 * losing focus does nothing.
 */
package com.dralevia.ui;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Text;

class SelectAllOnFocusListener implements FocusListener {

	private Text text;
	private BrandDetailsPage detailsPage;

	SelectAllOnFocusListener(BrandDetailsPage detailsPage, Text text) {
		this.detailsPage = detailsPage;
		this.text = text;
	}

	public void focusGained(FocusEvent e) {
		text.selectAll();
	}

	public void focusLost(FocusEvent e) {
	}
}
