/*
 * Handles both buttons of the recipe-link dialog by comparing the pressed button's label with the
 * localized messages: OK applies the selection, and Cancel sets result to -1 and disposes the
 * shell.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.messages.ButtonMessages;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

public class ButtonSelectionListener extends SelectionAdapter {

	private RecipeLinkDialog dialog;

	public ButtonSelectionListener(RecipeLinkDialog dialog) {
		this.dialog = dialog;
	}

	public void widgetSelected(SelectionEvent e) {
		Button source = (Button) e.getSource();
		String text = source.getText();

		// Matching on label text ties this listener to the buttons being created with exactly
		// these message strings.
		if (text.equals(ButtonMessages.getMessage("ok"))) {
			dialog.applySelection();
		}
		else if (text.equals(ButtonMessages.getMessage("cancel"))) {
			dialog.result = -1;
			dialog.shell.dispose();
		}
	}
}
