/*
 * Each edit of a watched text field marks the details page dirty and pushes that state to the
 * form.
 */
package com.dralevia.ui;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class UnitPageTextModifyListener implements ModifyListener {

	private SaveablePart page;
	
	UnitPageTextModifyListener(SaveablePart page) {
		this.page = page;
	}

	public void modifyText(ModifyEvent e) {
		page.setDirty(true);
		
		page.masterBlock.markDirty();
	}
}
