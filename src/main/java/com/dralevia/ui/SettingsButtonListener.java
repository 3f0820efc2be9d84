/*
 * Handles clicks from the nutrition settings window's OK and Cancel buttons and its divide
 * checkbox. It tells them apart first by comparing the button's text with the localized labels,
 * then by the widget's data tag.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.messages.ButtonMessages;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

public class SettingsButtonListener extends SelectionAdapter {

	private NutritionSettingsDialog dialog;

	public SettingsButtonListener(NutritionSettingsDialog theDialog) {
		super();
		dialog = theDialog;
	}

	public void widgetSelected(SelectionEvent gwtEvent) {

		Object source = gwtEvent.getSource();

		String txt = ((Button) source).getText();
		if (txt.equals(ButtonMessages.getMessage("ok"))) {

			// Same rule as DaysKeyListener: one day unless dividing is checked, otherwise the
			// spinner's value.
			int days = 1;

			if (dialog.divideNutrientsCheck.getSelection()) {
				days = dialog.daysSpinner.getSelection();
			}

			dialog.editor.setValues(1, true, dialog.divideNutrientsCheck.getSelection(), days, false, 1, true, dialog.editorFlag,
					dialog.settingsShell);
			dialog.editor.calculate();
			dialog.result = 0;
		} else if (txt.equals(ButtonMessages.getMessage("cancel"))) {
			// Cancel records -1 and disposes the shell; the OK branch does not dispose it here but
			// passes settingsShell to editor.setValues.
			dialog.result = -1;
			dialog.settingsShell.dispose();
		} else {
			Object data = gwtEvent.widget.getData();
			if (data.equals("_divideNutrientDays")) {
				// Toggling the checkbox enables the spinner only while the box is checked.
				if (!dialog.divideNutrientsCheck.getSelection()) {
					dialog.daysSpinner.setEnabled(false);
				} else if (dialog.divideNutrientsCheck.getSelection()) {
					dialog.daysSpinner.setEnabled(true);
				}
			}
		}
	}
}
