package com.dralevia.ui;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

/**
 * Listens to return keys and applies the settings of the dialog
 */
class SettingsEnterKeyListener implements KeyListener {

	private RecipeSettingsDialog dialog;

	/**
	 * Constructor for SettingsEnterKeyListener
	 * 
	 * @param dialog
	 *            recipe settings dialog where listener is set
	 */
	SettingsEnterKeyListener(RecipeSettingsDialog dialog) {
		this.dialog = dialog;
	}

	/*
	 * (non-Javadoc) Handles key released event
	 * 
	 * @see org.eclipse.swt.events.KeyListener#keyReleased(org.eclipse.swt.events.KeyEvent)
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		// Acts on the release of Enter only; this does the same as OK and also leaves the shell
		// open.
		if (e.character == '\r') {
			dialog.editor.applySettings(dialog.peopleSpinner.getSelection(),
					false, false, 1, 
					dialog.perishablesButton.getSelection(), dialog.multiplySpinner.getSelection(),
					dialog.adjustServingsButton.getSelection(), dialog.applyFlag,
					dialog.shell);
			dialog.editor.refreshContent();
			dialog.result = 0;
		}
	}

	/*
	 * (non-Javadoc) Handles key pressed event. not used
	 * 
	 * @see org.eclipse.swt.events.KeyListener#keyPressed(org.eclipse.swt.events.KeyEvent)
	 */
	@Override
	public void keyPressed(KeyEvent e) {
	}
}
