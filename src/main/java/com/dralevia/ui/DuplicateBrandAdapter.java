/*
 * Runs the master block's duplication of the first selected brand when the duplicate button is
 * pressed.
 */
package com.dralevia.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DuplicateBrandAdapter extends SelectionAdapter {
	private BrandsMasterBlock masterBlock;

	DuplicateBrandAdapter(BrandsMasterBlock masterBlock) {
		super();
		this.masterBlock = masterBlock;
	}

	public void widgetSelected(SelectionEvent event) {
		this.masterBlock.duplicateSelectedBrand();
	}
};
