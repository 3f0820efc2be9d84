/*
 * Forwards a selection to NewBrandDialog.cancel, which stores -1 as the result, disposes the
 * dialog shell and reopens cell editing.
 */
package com.dralevia.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelSelectionAdapter extends SelectionAdapter {
	private NewBrandDialog owner;
	
	CancelSelectionAdapter(NewBrandDialog owner) {
		this.owner = owner;
	}
	
	public void widgetSelected(SelectionEvent e) {
		owner.cancel();
	}
}
