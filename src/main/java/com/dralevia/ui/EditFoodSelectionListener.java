/*
 * Guards the edit-food action: with no food selected it shows an information dialog and stops;
 * otherwise it opens the editor on the details page and then turns editing mode off.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditFoodSelectionListener extends SelectionAdapter {
	
	private IngredientsMasterBlock controller;
	
	EditFoodSelectionListener(IngredientsMasterBlock controller) {
		this.controller = controller;
	}
	
	public void widgetSelected(final SelectionEvent selectionEvent) {
		if (controller.viewer.getSelection().isEmpty()) {
			Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"), AppMessages.getMessage("edit.food.msg"), controller.image);
			return;
		}
		controller.detailsPage.openEditor();
		controller.detailsPage.setEditing(false);
	}
	
}
