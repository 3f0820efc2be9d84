/*
 * Runs the folder picker dialog on the UI thread for BaseImporter.getDefaultFolder and stores the
 * chosen folder in the importer's currentFolder, or null when the dialog is not confirmed with OK.
 */
package com.taldelin.dralevia.ui.importer3;

import com.dralevia.ui.FolderPickerDialog;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

final class FolderPickerTask implements Runnable {

	private BaseImporter owner;

	FolderPickerTask(BaseImporter owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		Shell s = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		FolderPickerDialog cbDlg = new FolderPickerDialog(s);
		int result = cbDlg.open();
		if(result == MessageDialog.OK) {
			owner.currentFolder = cbDlg.getSelectedFolder(); 
		} else {
			owner.currentFolder = null;
		}
	}
}
