/*
 * On selection, runs the static NewBrandDialog.confirm for its dialog, the same path the Enter key
 * takes through NewBrandKeyListener.
 */
package com.dralevia.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConfirmSelectionAdapter extends SelectionAdapter {
	private NewBrandDialog owner;
	
	ConfirmSelectionAdapter(NewBrandDialog owner) {
		this.owner = owner;
	}
	
	public void widgetSelected(SelectionEvent e)  {	
		NewBrandDialog.confirm(owner);
	}
}
