package com.dralevia.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that finishes the update of the auto update dialog.
 */
class AutoUpdateCancelListener extends SelectionAdapter
{
	/* the dialog */
	private AutoUpdateDialog dialog;

	AutoUpdateCancelListener(AutoUpdateDialog dialog)
	{
		this.dialog = dialog;
	}
	
	public void widgetSelected(SelectionEvent e)
	{
		dialog.controller.finishUpdate(true);
	}

}
