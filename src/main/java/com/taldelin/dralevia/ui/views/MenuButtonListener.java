package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

/**
 * Handles the add, save and close buttons of the menu planning view.
 */
class MenuButtonListener implements SelectionListener {

	/** The view. */
	private MenuPlanningView view;

	/**
	 * Instantiates a new menu button listener.
	 * 
	 * @param view
	 *            the view
	 */
	MenuButtonListener(MenuPlanningView view) {
		this.view = view;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.
	 * eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/**
	 * Widget selected.
	 * 
	 * @param evt
	 *            the evt
	 */
	public void widgetSelected(SelectionEvent evt) {
		Button btn = (Button) evt.getSource();
		if (btn.getText().equalsIgnoreCase(ButtonMessages.getMessage("add"))) {
			view.createNewMenu();
			// Focus moves to the ingredient text so the new menu can be filled at once.
			view.ingredientText.setFocus();
		} else if (btn.getText().equalsIgnoreCase(ButtonMessages.getMessage("save"))) {
			// Display wait cursor while saving menu
			Shell shell = view.getSite().getShell();
			// The finally block restores the normal cursor even if saving throws.
			try {
				shell.setCursor(new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT));
				view.saveMenu();
			} finally {
				shell.setCursor(null);
			}
			return;
		} else if (btn.getText().equalsIgnoreCase(ButtonMessages.getMessage("close"))) {

			// Closing leaves this view by switching to the recipe browser perspective.
			PerspectiveManager.switchPerspective("com.taldelin.dralevia.ui.application.recipeBrowserPerspective", true);
		}

	}
}
