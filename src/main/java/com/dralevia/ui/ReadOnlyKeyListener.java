package com.dralevia.ui;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Keeps the text view read-only: setting doit to false on every key press and release stops
 * keyboard edits.
 */
class ReadOnlyKeyListener extends KeyAdapter
{
	/**
	 * Dialog being listened to.
	 */
	private TextViewDialog dialog;

   /**
	 * Create the listener.
	 * 
	 * @param dialog dialog wired up to the listener
	 */
	ReadOnlyKeyListener(TextViewDialog dialog)
	{
		this.dialog = dialog;
	}

	/**
	 * Handles dialog key events.
	 * 
	 * @see org.eclipse.swt.events.KeyAdapter#keyPressed(org.eclipse.swt.events.KeyEvent)
	 */
	public void keyPressed(KeyEvent e)
	{	
		e.doit = false;
	};	
	
	/**
	 * Listen for the key release.
	 * 
	 * @see org.eclipse.swt.events.KeyAdapter#keyReleased(org.eclipse.swt.events.KeyEvent)
	 */
	public void keyReleased(KeyEvent e)
	{	
		e.doit = false;
	};
}
