package com.dralevia.ui;

import com.taldelin.dralevia.ui.support2.EditorManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener for the upgrade link; opens the link target in a browser page.
 */
class UpgradeLinkListener extends SelectionAdapter
{
	/* the dialog */
	private UpgradeDialog2 dialog;

	/**
	 * Create the selection listener.
	 * 
	 * @param dialog the calling dialog
	 */
	UpgradeLinkListener(UpgradeDialog2 dialog)
	{
		this.dialog = dialog;
	}

	/**
	 * Process the widget selection.
	 * 
	 * @param e the selection event
	 */
	public void widgetSelected(SelectionEvent e)
	{
		// e.text holds the clicked anchor's href from the Link markup, or its text when no href is
		// given.
		EditorManager.getInstance().findOrOpenBrowserPage(e.text);		
	}
}
