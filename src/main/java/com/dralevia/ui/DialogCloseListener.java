package com.dralevia.ui;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * OK button callback that closes the text view dialog.
 */
class DialogCloseListener implements SelectionListener
{
	/**
	 * Dialog associated with listener.
	 */
	private TextViewDialog dialog;

  /**
	 * Create the listener.
	 * 
	 * @param dialog dialog wired up to the listener
	 */
	DialogCloseListener(TextViewDialog dialog) 
	{
		this.dialog = dialog;
	}
	
	/**
	 * Dispose the dialog's shell when the button is activated.
	 * 
	 * @param e event calling the method
	 */
	public void widgetSelected(SelectionEvent e) 
	{
		// Disposing the shell ends the event loop in TextViewDialog.open, which then returns.
		dialog.shell.dispose();
	}
	
	/**
	 * Default selection does nothing.
	 * 
	 * @param e event calling the method
	 */
	public void widgetDefaultSelected (SelectionEvent e) 
	{		
	}
}
