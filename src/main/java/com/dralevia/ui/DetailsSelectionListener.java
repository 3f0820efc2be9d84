/*
 * Clears the details page filter when a selection event arrives, refreshing the master viewer
 * first if nothing is selected.
 */
package com.dralevia.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DetailsSelectionListener extends SelectionAdapter {
	
	private IngredientsMasterBlock controller;
	
	DetailsSelectionListener(final IngredientsMasterBlock controller) {
		super();
		this.controller = controller;
	}
	public void widgetSelected(final SelectionEvent sev) {
		
		final IngredientsDetailsPage detailsPageTemp = (IngredientsDetailsPage)controller.detailsPart.getCurrentPage();
		
		IngredientsDetailsPage detailsPage = null;
		// The page read above was fetched before the refresh, so the empty-selection branch
		// fetches the current page again.
		if (controller.viewer.getSelection().isEmpty()) {
			controller.refreshViewer();
			detailsPage = (IngredientsDetailsPage)controller.detailsPart.getCurrentPage();
		} else {
		
			detailsPage = detailsPageTemp;
		}
		detailsPage.setFilter("");
		

	}
}
