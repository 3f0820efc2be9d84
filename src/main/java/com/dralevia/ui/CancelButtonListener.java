/*
 * Listener that closes a window by disposing the shell it was given whenever any event reaches it.
 */
package com.dralevia.ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

class CancelButtonListener implements Listener {

	private IngredientDialog owner;
	private final Shell shell;

	CancelButtonListener(IngredientDialog owner,Shell shell){
		this.owner=owner;
		this.shell=shell;
	}
	@Override
	public void handleEvent(Event event) {
		// Disposing the shell also disposes every child widget, so the window's controls cannot be
		// used after this call.
		shell.dispose();		
	}

}
