/*
 * Routes a button selection to the owning IngredientsMasterBlock, which deletes the selected foods
 * after checking the selection and, for several items, asking for confirmation.
 */
package com.dralevia.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener class for deleting food
 *  
 */
public class DeleteFoodSelectionListener extends SelectionAdapter {

	private IngredientsMasterBlock owner;
	
	/**
	 *  owner: IngredientsMasterBlock
	 */
    public DeleteFoodSelectionListener(IngredientsMasterBlock block) {
        owner = block;
    }

    /**
     * widgetSelected
     */
    public void widgetSelected(SelectionEvent event) {
    	owner.deleteSelectedFood();
    }
  
}
