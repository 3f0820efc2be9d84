/*
 * Double-clicking a unit in the table calls edit on the master block's details page, the
 * SaveablePart registered for units.
 */
package com.dralevia.ui;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

class UnitsDoubleClickListener implements IDoubleClickListener {

	private UnitsMasterBlock masterBlock;

	UnitsDoubleClickListener(UnitsMasterBlock masterBlock) {
		this.masterBlock = masterBlock;
	}

	public void doubleClick(DoubleClickEvent event) {
		masterBlock.detailsPage.edit();
	}

}
