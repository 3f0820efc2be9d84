/*
 * Runs on the UI thread after a load captures a pin. It shows a progress count in the status
 * label, recentres the label, stops the browser's current load and opens the captured pin's link.
 */
package com.taldelin.dralevia.ui.editors;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

class LiveFeedLoadSuccess implements Runnable
{
	private LiveFeedLoadThread fetchThread;

	LiveFeedLoadSuccess(LiveFeedLoadThread fetchThread)
	{
		this.fetchThread = fetchThread;
	}

	public void run()
	{
		// recipeIndex is zero-based. Example: index 0 with 12 total shows 1 and 12.
		fetchThread.editor.statusLabel.setText(MessageFormat.format(fetchThread.editor.progressFormat, new Object[] { fetchThread.editor.recipeIndex+1, fetchThread.editor.totalPins }));
		
		GridData data = new GridData(SWT.CENTER,SWT.NONE,true,false);
		fetchThread.editor.statusLabel.setLayoutData(data);
		fetchThread.editor.statusLabel.getParent().layout(true);
		
		fetchThread.editor.browser.stop();

		LiveFeedEditor.loadUrl(fetchThread.editor, fetchThread.editor.capturedPin.getLink());
	}
}
