package com.taldelin.dralevia.ui.editors;

import com.dralevia.ui.RecipeLinkDialog;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/***
 * Switches to the recipe browser perspective and opens the recipe link
 * dialog.
 */
class RecipeBrowserSelectionAdapter extends SelectionAdapter {

	/**
	 * Button handler that opens the link dialog for this editor.
	 */
	RecipeBrowserSelectionAdapter(RecipeEditor parent) {
		this.editor = parent;
	}

	private RecipeEditor editor;

	/** {@inheritDoc} */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// launch recipe browser perspective
		PerspectiveManager
				.switchPerspective(
						"com.taldelin.dralevia.ui.application.recipeBrowserPerspective", true);

		RecipeLinkDialog dlg =
				new RecipeLinkDialog(editor.getSite().getShell(),
						editor);
		dlg.open();
	}
}
