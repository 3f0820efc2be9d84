/*
 * Ties the unit-adjust checkbox to the quantity-adjust checkbox. When quantities is unticked,
 * units is cleared and disabled; when it is ticked again, units is only re-enabled and keeps
 * whatever tick it had.
 */
package com.dralevia.ui;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class AdjustUnitsToggleListener implements SelectionListener {

	private ServingSizeDialog dialog;

	AdjustUnitsToggleListener(ServingSizeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (!dialog.adjustQuantitiesButton.getSelection()) {
			dialog.adjustUnitsButton.setSelection(false);
			dialog.adjustUnitsButton.setEnabled(false);
			return;
		}
		dialog.adjustUnitsButton.setEnabled(true);
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {}

}
