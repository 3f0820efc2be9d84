package com.taldelin.dralevia.ui.editors;

/**
 * Background thread that aggregates the live recipe feeds and writes them to the feed storage,
 * so the aggregation and its downloads never block the UI thread.
 */
class FeedUpdateThread extends Thread {

	private final LiveFeedEditor editor;

	/**
	 * When true, the UI is told on the display thread once the feed is written.
	 */
	private final boolean notify;

	FeedUpdateThread(LiveFeedEditor editor, boolean notify) {
		this.editor = editor;
		this.notify = notify;
	}

	@Override
	public void run() {
		// Start this with start(). Calling run directly does the aggregation on the caller's
		// thread.
		LiveFeedEditor.updateFeeds(editor, notify);
	}
}
