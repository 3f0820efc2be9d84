package com.taldelin.dralevia.ui.editors;

/**
 * Runs LiveFeedEditor.updateFeeds off the UI thread, passing along the refresh flag given at
 * construction.
 */
class LiveFeedRefreshThread extends Thread
{
	private LiveFeedEditor editor;
	private final boolean refresh;

	LiveFeedRefreshThread(LiveFeedEditor e, boolean refresh)
	{ 
		this.editor = e;
		this.refresh = refresh;
	}

	public void run()
	{
		LiveFeedEditor.updateFeeds(editor, refresh);
	}
}
