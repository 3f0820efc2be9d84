/*
 * Clears the details page's search text, marks that page dirty and has the master block report the
 * new dirty state to the form.
 */
package com.dralevia.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UnitPageClearSearchListener extends SelectionAdapter {

	private SaveablePart page;

	UnitPageClearSearchListener(SaveablePart page) {
		super();
		this.page = page;
	}

	public void widgetSelected(SelectionEvent event) {
		page.searchText.setText("");
		page.setDirty(true);
		
		page.masterBlock.markDirty();
	}

}
