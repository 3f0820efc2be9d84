/*
 * Forwards every selection event from the widget it is attached to straight to the page's
 * performAction, ignoring the event's details.
 */
package com.dralevia.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class ActionSelectionListener extends SelectionAdapter {
	
	private IngredientsDetailsPage page;
	
	public ActionSelectionListener(IngredientsDetailsPage page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		page.performAction();
	}

}
