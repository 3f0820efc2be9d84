/*
 * Runs on the UI thread after a fetch finds no next pin. It calls closeEditor2, and if any pins
 * were captured it also stops everything and shows the end-of-capture dialog.
 */
package com.taldelin.dralevia.ui.editors;

class LiveFeedFetchFailure implements Runnable
{
	private LiveFeedFetchThread fetchThread;

	LiveFeedFetchFailure(LiveFeedFetchThread fetchThread)
	{
		this.fetchThread = fetchThread;
	}

	public void run()
	{
		fetchThread.editor.closeEditor2();
		
		if (fetchThread.editor.capturedCount>0)
		{
			// cancel
			fetchThread.editor.stopAll();
			
			fetchThread.editor.showEndOfCaptureDialog(true);
		}
	}
}
