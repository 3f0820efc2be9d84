package com.dralevia.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

class NewBrandKeyListener implements KeyListener {
	private NewBrandDialog owner;
	
	NewBrandKeyListener(NewBrandDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void keyReleased(KeyEvent e) {
		// Enter and Escape act on the press alone (keyPressed), so one keystroke confirms once.
	}

	public void keyPressed(KeyEvent e) {
		//On Enter key pressed
		if(e.character == SWT.CR) {
			NewBrandDialog.confirm(owner);
		}
		//CANCEL
		else if(e.character == SWT.ESC) {
			owner.cancel();
		}
	}
}
