/*
 * Lets Enter in the nutrition settings window apply the settings the same way its OK button does
 * in SettingsButtonListener, reading and writing the dialog's package-visible fields.
 */
package com.dralevia.ui;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

class DaysKeyListener implements KeyListener {
	private NutritionSettingsDialog dialog;
	
	DaysKeyListener(NutritionSettingsDialog dialog){
		this.dialog = dialog;
	}
	
	public void keyReleased(KeyEvent arg0) {
		// Only the release of Enter, seen as a carriage return, acts; keyPressed does nothing.
		if (arg0.character == '\r') {
			// One day is used unless dividing is checked; for example, checked with the spinner at
			// 7 passes 7.
			int days = 1;

			if (dialog.divideNutrientsCheck.getSelection()) {
				days = dialog.daysSpinner.getSelection();
			}

			dialog.editor.setValues(1, true, dialog.divideNutrientsCheck.getSelection(), days, false, 1,true, dialog.editorFlag,dialog.settingsShell);
			dialog.editor.calculate();
			dialog.result = 0;
		}

		
	}

	public void keyPressed(KeyEvent arg0) {
		
	}
}
