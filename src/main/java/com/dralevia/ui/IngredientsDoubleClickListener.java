package com.dralevia.ui;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

/**
 * Ingredients DoubleClick Listener class that notifies the details page
 * 
 */
class IngredientsDoubleClickListener implements IDoubleClickListener {

	private IngredientsMasterBlock owner;
    
    /**
     * @param block
     */
    IngredientsDoubleClickListener(IngredientsMasterBlock block) {
    	owner = block;
    }

	/** Opens the selected item in the details page. */
	public void doubleClick(DoubleClickEvent arg0) {
		// Depends on registerPages having run, because detailsPage stays null until the details
		// part registers it.
		owner.detailsPage.openSelected();
	}
}
