/*
 * Stops all live feed activity in the editor whenever the attached widget is selected.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LiveFeedRefreshListener extends SelectionAdapter
{
	private LiveFeedEditor editor;
	
	LiveFeedRefreshListener(LiveFeedEditor e)
	{
		this.editor = e;
	}
	
	public void widgetSelected(SelectionEvent e)
	{			
		// stop
		editor.stopAll();
	}
}
