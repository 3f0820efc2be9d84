/*
 * Selects all text when Ctrl+A is pressed in a SpellCheckTextEditor.
 */
package com.dralevia.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Add select all action to text editor
 */
class SelectAllKeyListener2 extends KeyAdapter{
			
	private SpellCheckTextEditor editor = null;
	
	SelectAllKeyListener2(final SpellCheckTextEditor editor){
		this.editor = editor;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// The state mask must equal CTRL exactly, so Ctrl+Shift+A does not match. Setting doit to
		// false stops the widget's own handling of the key.
		if (e.stateMask == SWT.CTRL && e.keyCode == 'a') {
	        editor.textWidget.selectAll();
	        e.doit = false;
	        return;
	    }
		super.keyPressed(e);
	}
	
}
