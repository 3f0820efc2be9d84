package com.taldelin.dralevia.ui.editors;

/**
 * Started by the location listener: it refreshes the editor's UI, then fetches the next pin off
 * the UI thread.
 */
class LocationFollowThread extends Thread
{
	private LiveFeedLocationListener listener;

	LocationFollowThread(LiveFeedLocationListener listener)
	{
		this.listener = listener;
	}

	public void run()
	{
		listener.editor.refreshUi();
		LiveFeedEditor.fetchNext(listener.editor);
	}
}
