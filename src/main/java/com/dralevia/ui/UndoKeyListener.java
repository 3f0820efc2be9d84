/*
 * Runs the editor's undo action on Ctrl+Z or Command+Z.
 */
package com.dralevia.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

class UndoKeyListener implements KeyListener{
	
	private SpellCheckTextEditor editor = null;
	
	private final TextOperationAction undoAction;
	
	UndoKeyListener(final SpellCheckTextEditor editor, final TextOperationAction undoAction){
		
		this.editor = editor;
		
		this.undoAction = undoAction;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		//nothing to do
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Ctrl needs an exact mask, but Command is tested bitwise. A mask of COMMAND | SHIFT still
		// gives COMMAND after the AND, so Command+Shift+Z also undoes.
		if (e.stateMask == SWT.CTRL && e.keyCode == 'z') {
	        undoAction.run();
	    } else if ((e.stateMask & SWT.COMMAND) == SWT.COMMAND && e.keyCode == 'z') {
	        undoAction.run();
	    }		
	}

}
