/*
 * Dispatches the master block's unit buttons by the string stored in each button's data, which
 * UnitsMasterBlock sets to the localized new and delete messages. Each action runs against the
 * details part's current SaveablePart, which first receives the table viewer.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class UnitsButtonListener extends SelectionAdapter {

	private UnitsMasterBlock masterBlock;

	UnitsButtonListener(UnitsMasterBlock masterBlock) {
		this.masterBlock = masterBlock;
	}

	public void widgetSelected(SelectionEvent event) {
		Button button = (Button) event.getSource();

		SaveablePart page = (SaveablePart) masterBlock.getDetailsPart()
				.getCurrentPage();

		// When there is no current page yet, refreshUnits selects the first table row and the page
		// is read again.
		if (page == null) {
			masterBlock.refreshUnits();
			page = (SaveablePart) masterBlock.getDetailsPart().getCurrentPage();
		}

		page.setViewer(masterBlock.viewer);

		if (button.getData().toString()
				.equalsIgnoreCase(ButtonMessages.getMessage("new"))) {
			page.createUnit("");
		} else if (button.getData().toString()
				.equalsIgnoreCase(ButtonMessages.getMessage("delete"))) {
			masterBlock.deleteUnits(page);
		} else if (button.getData().toString()
				.equalsIgnoreCase(ButtonMessages.getMessage("edit"))) {
			// Edit needs a selected row; with none, an info dialog is shown and nothing is edited.
			Object obj = ((StructuredSelection) masterBlock.viewer
					.getSelection()).getFirstElement();

			if (obj == null) {
				Dialogs dialog = Dialogs.getInstance();
				dialog.showInfo(AppMessages.getMessage("edit.unit.title"),
						AppMessages.getMessage("edit.unit.msg"),
						PluginActivator.getDefault().getImage("unit"));

				return;
			}
			page.edit();

		}
	}

}
