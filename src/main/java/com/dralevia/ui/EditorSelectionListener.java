/*
 * Responds to any selection of the widget it is added to by asking its ManualCaptureDialog to save
 * and close.
 */
package com.dralevia.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditorSelectionListener extends SelectionAdapter {
	private ManualCaptureDialog owner;

	EditorSelectionListener(final ManualCaptureDialog owner) {
		super();
		this.owner = owner;
	}
	public void widgetSelected(final SelectionEvent e) {
		owner.saveAndClose();
	}
}
