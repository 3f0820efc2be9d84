/*
 * Runs on the UI thread when a load finds no next pin. Whatever the captured count, it stops all
 * activity, calls closeEditor2, cancels the timer and shows the end-of-capture dialog.
 */
package com.taldelin.dralevia.ui.editors;

class LiveFeedLoadFailure implements Runnable
{
	private LiveFeedLoadThread fetchThread;

	LiveFeedLoadFailure(LiveFeedLoadThread fetchThread)
	{
		this.fetchThread = fetchThread;
	}

	public void run()
	{
		// cancel
		fetchThread.editor.stopAll();
		
		fetchThread.editor.closeEditor2();
		fetchThread.editor.cancelTimer();
		fetchThread.editor.showEndOfCaptureDialog(true);
	}
}
