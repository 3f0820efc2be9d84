/*
 * Handles focus on a unit text field. Gaining focus selects all of the text and fills the owner's
 * unit list for the current quantity. Losing focus checks the typed unit name, unless checks are
 * suppressed or the text is "<None>". An unknown name opens a selection dialog: choice 0 marks all
 * recipes, choice 1 adds the unit, and any other choice clears the field.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Unit;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Text;

class UnitFieldFocusListener implements FocusListener
{
	private SaveablePart owner;

	UnitFieldFocusListener(SaveablePart _saveablePart)
	{
		owner = _saveablePart;
	}

	@Override
	public void focusGained(FocusEvent e)
	{
		Text clickedField = (Text) e.getSource();
		clickedField.selectAll();
		String quantityText = owner.quantityField.getText();
		// Passes the raw, untrimmed quantity text so the list can reflect the current quantity.
		owner.fillList(owner.unitList, "Units", quantityText);
	}

	@Override
	public void focusLost(FocusEvent e)
	{
		// Set while SuppressionListener is between onStart and onFinish, so the unit dialog is not
		// shown during that operation.
		if (owner.unitCheckSuppressed) return;

		Text clickedField = (Text) e.getSource();
		String unitName = clickedField.getText();

		if (unitName.equalsIgnoreCase("<None>")) return;

		// Unknown unit names ask the user what to do with them
		if (unitName != null && !unitName.isEmpty() && owner.findUnit(unitName) == null)
		{
			int choice = owner.showUnitTypeSelectionDialog(unitName);
			// Choice 0 marks recipes with this unit and refreshes the unit-type viewer; choice 1
			// sets the state to false and then adds the unit by name.
			if (choice == 0)
			{
				owner.markAllRecipes(unitName);
				owner.unitTypeViewer.setInput(new Object()); // Hack to refresh the
												// unit type
												// list
			} else if (choice == 1)
			{
				Unit unit = new Unit();
				unit.setName(unitName);
				owner.updateState(false);
				owner.addUnit(unitName);
			} else
			{
				// Any other choice, such as dismissing the dialog, clears the field so the unknown
				// name is not kept.
				clickedField.setText("");
			}
		}
	}
}
