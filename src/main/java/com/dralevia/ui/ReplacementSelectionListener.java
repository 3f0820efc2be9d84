/*
 * On selection, checks that a non-blank ingredient name matches at least one unit through
 * UnitsService. If nothing matches, it shows an info dialog, puts focus back on the ingredient
 * field and stops. Otherwise, and also when the name is blank, it sends the form a REPLACE action
 * built from the ingredient and unit fields.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.service.UnitsService;
import com.taldelin.dralevia.ui.importer.ListAction;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.util.List;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class ReplacementSelectionListener implements SelectionListener {

	private IngredientForm owner;
	private final UnitsService unitsService;
	
	ReplacementSelectionListener(IngredientForm owner, UnitsService
			unitsService) {
		this.owner = owner;
		this.unitsService = unitsService;
	}
	
	@Override
	public void widgetSelected(SelectionEvent event) {
		// A null or blank name skips the lookup entirely and goes straight to REPLACE.
		if ((owner.ingredientField.getText() != null) &&
				!owner.ingredientField.getText().trim().isEmpty()) {
			List<?> units = unitsService.findUnitByName(
					owner.ingredientField.getText().trim());
			
			// Only the number of matches is used; an empty result blocks the action.
			if (units.size() == 0) {
				Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"),
								AppMessages.getMessage("replacement.not.in.list"),
								PluginActivator.getDefault().getImage("food"));
				owner.ingredientField.forceFocus();
				// Returning here means no REPLACE action is applied until a known name is entered.
				return;
			}
		}

		// The payload joins the trimmed ingredient and unit with one separator character, so " cup
		// " and " ml" give "cup", the separator, then "ml".
		owner.applyAction(ListAction.REPLACE, owner.ingredientField.getText().trim() + 
			"\u03d0" + owner.unitField.getText().trim());
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent event) {
	}
}
