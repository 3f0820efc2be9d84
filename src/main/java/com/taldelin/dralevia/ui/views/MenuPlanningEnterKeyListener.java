package com.taldelin.dralevia.ui.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Confirms the ingredient entry when the Enter key is released.
 */
class MenuPlanningEnterKeyListener extends KeyAdapter {

	private MenuPlanningView view;
	
	MenuPlanningEnterKeyListener(MenuPlanningView view) {
		this.view = view;
	}

	public void keyReleased(KeyEvent e) {
		// Only Enter is reacted to; other keys pass through untouched.
		if (e.character == SWT.CR) {
			view.addLabel();
		}
	}
}
