/*
 * Runs the master block's delete of the selected brands when the delete button is pressed.
 */
package com.dralevia.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteBrandAdapter extends SelectionAdapter {
	private BrandsMasterBlock masterBlock;

	DeleteBrandAdapter(BrandsMasterBlock masterBlock) {
		super();
		this.masterBlock = masterBlock;
	}

	public void widgetSelected(SelectionEvent event) {
		this.masterBlock.deleteSelectedBrands();
	}
};
