/*
 * Opens an ingredient form with a message on the UI thread for BaseImporter.loadFolder, and stores
 * its return code in the importer's result, which loadFolder uses as a ListAction index.
 */
package com.taldelin.dralevia.ui.importer3;

import com.dralevia.ui.IngredientForm;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

final class PromptDialogTask implements Runnable {

	private BaseImporter owner;
	private final String message;

	PromptDialogTask(BaseImporter owner, String message) {
		super();
		this.owner = owner;
		this.message = message;
	}

	@Override
	public final void run() {
		Shell s = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		IngredientForm editPanel = new IngredientForm(s, message, owner);
		owner.result = editPanel.open();
	}
}
