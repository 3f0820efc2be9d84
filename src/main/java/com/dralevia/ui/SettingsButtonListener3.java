package com.dralevia.ui;

import com.taldelin.dralevia.ui.messages.ButtonMessages;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * SettingsButtonListener having ok cancel selection listener
 */
public class SettingsButtonListener3 extends SelectionAdapter {

	private RecipeSettingsDialog dialog;

	/**
	 * action handler for the ok and cancel buttons
	 * 
	 * @param dialog
	 *            the main dialog for the recipe settings
	 */
	public SettingsButtonListener3(RecipeSettingsDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * The selection event that occurs when the user clicks on the dialogs
	 * button.
	 * 
	 * @param event
	 *            The SelectionEvent object that carries the selection event.
	 */
	@Override
	public void widgetSelected(SelectionEvent event) {

		// Both push buttons and the adjust checkbox share this listener, so the button is
		// identified by its label text.
		Button button = (Button) event.getSource();
		String text = button.getText();

		// Matching uses the localized label, so it depends on ButtonMessages returning the same
		// text used to create the buttons.
		if (text.equals(ButtonMessages.getMessage("ok"))) {
			dialog.editor.applySettings(dialog.peopleSpinner.getSelection(),
					false, false, 1, dialog.perishablesButton.getSelection(),
					dialog.multiplySpinner.getSelection(), dialog.adjustServingsButton.getSelection(),
					dialog.applyFlag, dialog.shell);
			dialog.editor.refreshContent();
			dialog.result = 0;
		} else if(text.equals(ButtonMessages.getMessage("cancel"))) {
			dialog.result = -1;
			dialog.shell.dispose();
		} else {
			// Any other button reaching here must carry string data or this throws.
			if (event.widget.getData().equals("AdjustRecipeServingSize")) { //$NON-NLS-1$
				if (!dialog.adjustServingsButton.getSelection()) {
					// Turning adjustment off locks the people count.
					dialog.peopleSpinner.setEnabled(false);
					return;
				} else if (dialog.adjustServingsButton.getSelection()) {
					dialog.peopleSpinner.setEnabled(true);
				}
			}
		}
	}
}
