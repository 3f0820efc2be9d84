/*
 * Deletes recipes through a DeleteRecipeRunnable wrapped in BusyIndicator.showWhile, so a busy
 * cursor shows while the runnable works synchronously.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

public class CookBookEditor$DeleteRecipeButtonSelectionListenerAdp extends SelectionAdapter {

	CookBookEditor editor;

	public CookBookEditor$DeleteRecipeButtonSelectionListenerAdp(CookBookEditor editor) {
		super();
		this.editor = editor;
	}

	public void widgetSelected(SelectionEvent arg0) {
		DeleteRecipeRunnable deleteRecipeRunnable = new DeleteRecipeRunnable(this);
		// Display.getCurrent() is non-null only on the UI thread, which is where SWT delivers
		// selection events.
		BusyIndicator.showWhile(Display.getCurrent(), deleteRecipeRunnable);
	}
}
