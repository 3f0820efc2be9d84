/*
 * Opens an ingredient editor panel showing a message on the UI thread for BaseImporter.loadRecipe,
 * and stores the panel's return code in the importer's result, which loadRecipe uses to pick a
 * ListAction.
 */
package com.taldelin.dralevia.ui.importer3;

import com.dralevia.ui.IngredientEditorPanel;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

final class MessageDialogTask implements Runnable {

	private BaseImporter owner;
	private final String message;

	MessageDialogTask(BaseImporter owner, String message) {
		super();
		this.owner = owner;
		this.message = message;
	}

	@Override
	public final void run() {
		Shell s = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		IngredientEditorPanel editPanel = new IngredientEditorPanel(s, message, owner);
		owner.result = editPanel.open();
	}
}
