/*
 * Key listener for recipe-page browsers that opens a find-in-page dialog over the pane's browser
 * when Ctrl is held with F.
 */
package com.taldelin.dralevia.ui.editors.browser;

import com.dralevia.ui.FindInPageDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

final class BrowserKeyListener extends KeyAdapter {

	private BrowserPane pane;

	BrowserKeyListener(BrowserPane pane) {
		this.pane = pane;
	}
	
	@Override
	public final void keyPressed(KeyEvent e)
	{
		// Masking stateMask lets the shortcut fire even when other modifiers are held along with
		// Ctrl.
		if ((e.stateMask & SWT.CTRL) == SWT.CTRL) {
			/* CTRL-F is 102 */
			if (e.keyCode == 102) {
				FindInPageDialog findDialog = new FindInPageDialog(pane.browser.getShell(), pane.browser);
				findDialog.open();
			}		
		}
	}
	
}
