/*
 * Gives the HTML export viewer a Ctrl+A shortcut that selects all of its text, acting on key
 * release.
 */
package com.dralevia.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class SelectAllKeyListener extends KeyAdapter {
 
	private HtmlExportDialog dialog;
	
	SelectAllKeyListener(HtmlExportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// Tests only the CTRL bit of stateMask, so other modifiers held at the same time do not
		// prevent the select-all.
		if (e.keyCode == 'a' && ((e.stateMask & SWT.CTRL) != 0)) {
			dialog.sourceViewer.getTextWidget().selectAll();
		}
	}
}
