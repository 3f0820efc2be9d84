/*
 * Cancels the serving-size dialog by setting its result to -1 and disposing its shell, without
 * calling applyChanges.
 */
package com.dralevia.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelServingSizeListener extends SelectionAdapter {

	private ServingSizeDialog dialog;

	CancelServingSizeListener(ServingSizeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.result = -1;
		dialog.shell.dispose();
	}

}
