/*
 * Asks the details page to apply its pending changes whenever the widget this is attached to is
 * selected.
 */
package com.dralevia.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class DelegatingSelectionAdapter extends SelectionAdapter {
	private BrandDetailsPage detailsPage;

	public DelegatingSelectionAdapter(BrandDetailsPage detailsPage) {
		super();
		this.detailsPage = detailsPage;

	}

	public void widgetSelected(SelectionEvent event) {
		detailsPage.applyChanges();

	}

}
