/*
 * Forwards a double-click in the brand list to the details page, which then puts the selected
 * brand into editing.
 */
package com.dralevia.ui;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

class BrandDoubleClickListener implements IDoubleClickListener {

	private BrandsMasterBlock masterBlock;

	BrandDoubleClickListener(BrandsMasterBlock masterBlock) {
		this.masterBlock = masterBlock;
	}

	public void doubleClick(DoubleClickEvent event) {
		this.masterBlock.detailsPage.editSelected();
	}
}
