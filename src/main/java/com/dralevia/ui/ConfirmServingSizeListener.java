/*
 * Handles the serving-size OK button by recording a serving-size usage event, then letting the
 * dialog store its preferences, apply the servings and close.
 */
package com.dralevia.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConfirmServingSizeListener extends SelectionAdapter {

	private ServingSizeDialog dialog;

	ConfirmServingSizeListener(ServingSizeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		UsageTracker.track(UsageEvent.ADJUST_A_RECIPES_SERVING_SIZE);
		dialog.applyChanges();
	}

}
