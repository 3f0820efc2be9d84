/*
 * Runs on the UI thread after a fetch captures a pin. It writes a progress count into the status
 * label, recentres the label and loads the captured pin's link.
 */
package com.taldelin.dralevia.ui.editors;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

class LiveFeedFetchSuccess implements Runnable
{
	private LiveFeedFetchThread fetchThread;

	LiveFeedFetchSuccess(LiveFeedFetchThread fetchThread)
	{
		this.fetchThread = fetchThread;
	}

	public void run()
	{
		// recipeIndex is zero-based. Example: index 4 with 20 total passes 5 and 20 to the format.
		fetchThread.editor.statusLabel.setText(MessageFormat.format(fetchThread.editor.progressFormat, new Object[] { fetchThread.editor.recipeIndex+1, fetchThread.editor.totalPins }));
		
		GridData data = new GridData(SWT.CENTER,SWT.NONE,true,false);
		fetchThread.editor.statusLabel.setLayoutData(data);
		// layout(true) on the parent applies the new GridData to the label.
		fetchThread.editor.statusLabel.getParent().layout(true);

		LiveFeedEditor.loadUrl(fetchThread.editor, fetchThread.editor.capturedPin.getLink());
	}
}
