/*
 * Handles the save and close buttons of a unit details page and tells them apart by their visible
 * text. Close asks about unsaved changes first, then shuts the active editor of the active
 * workbench window.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.EditorManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

class UnitPageButtonListener extends SelectionAdapter {

	private SaveablePart page;

	UnitPageButtonListener(SaveablePart page) {
		super();
		this.page = page;
	}

	public void widgetSelected(SelectionEvent event) {

		Button button = ((Button) event.getSource());
		// Labels are compared case-insensitively with the localized button messages, so a button
		// with any other text does nothing.
		if (button.getText().equalsIgnoreCase(
				ButtonMessages.getMessage("save"))) {
			page.save();
		} else if (button.getText().equalsIgnoreCase(ButtonMessages.getMessage("close"))) {
			if (page.dirty) {
				Image image = PluginActivator.getDefault().getImage("unit");
				int answer = Dialogs.getInstance().askSaveChanges(
						EditorManager.saveUnitTitle, page.nameText.getText(),
						image);
				// 0 saves before closing, 2 cancels closing
				if (answer == 0) {
					page.save();
					// If the page is still dirty after saving, the editor stays open and the edits
					// are kept.
					if (page.dirty) {
						return;
					}
				} else if (answer == 2) {
					return;
				}
				// Any other answer, such as 1, reaches this point and closes the editor; false
				// tells the workbench not to save it.
				IWorkbenchPage activePage = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage();
				activePage.closeEditor(activePage.getActiveEditor(), false);
			} else {
				IWorkbenchPage activePage = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage();
				activePage.closeEditor(activePage.getActiveEditor(), false);
			}

		}
	}

}
