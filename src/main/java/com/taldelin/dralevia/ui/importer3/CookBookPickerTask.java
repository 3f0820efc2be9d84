/*
 * Runs the cookbook picker dialog on the UI thread for BaseImporter.getDefaultCookBook and stores
 * the chosen cookbook in the importer's selectedCookBook, or null when the dialog is not confirmed
 * with OK.
 */
package com.taldelin.dralevia.ui.importer3;

import com.dralevia.ui.CookBookPickerDialog;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

final class CookBookPickerTask implements Runnable {

	private BaseImporter owner;

	CookBookPickerTask(BaseImporter owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		Shell s = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		CookBookPickerDialog cbDlg = new CookBookPickerDialog(s);
		int result = cbDlg.open();
		if(result == MessageDialog.OK) {
			owner.selectedCookBook = cbDlg.getSelectedCookBook(); 
		} else {
			owner.selectedCookBook = null;
		}
	}
}
