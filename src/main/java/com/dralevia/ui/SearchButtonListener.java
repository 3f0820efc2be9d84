/*
 * Resets the food search when the pressed button's data reads "search", in any case. The search
 * text is cleared, the viewer gets a fresh Object as input so FoodContentProvider reloads the full
 * list, focus returns to the search field and the first item is selected.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.support2.EditorManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class SearchButtonListener extends SelectionAdapter {
	
	private IngredientsMasterBlock controller;
	
	SearchButtonListener(final IngredientsMasterBlock controller) {
		super();
		this.controller = controller;
	}
	
	public void widgetSelected(final SelectionEvent selectionEvent) {
		
		//extract the source button
		final Button button = (Button)selectionEvent.getSource();
		final String buttonString = button.getData().toString();
		if(buttonString.equalsIgnoreCase("search")) {
				
			controller.searchText.setText("");
			final Object currentInput = new Object();
			controller.viewer.setInput(currentInput);
			controller.searchText.forceFocus();
			EditorManager.getInstance().selectFirstItem(controller.viewer);
		}
	}
}
