/*
 * On selection, marks the details page dirty and has the master block report the changed dirty
 * state to the form.
 */
package com.dralevia.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UnitPageRefreshListener extends SelectionAdapter {

	private SaveablePart page;

	UnitPageRefreshListener(SaveablePart page) {
		super();
		this.page = page;
	}

	public void widgetSelected(SelectionEvent event) {
		page.setDirty(true);
	
		page.masterBlock.markDirty();
	}

}
