/*
 * Runnable whose run refreshes the store views through the static EditorManager.refreshStoreViews.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.support2.EditorManager;

class FeedUpdatedTask implements Runnable
{
	private LiveFeedEditor editor;

	FeedUpdatedTask(LiveFeedEditor editor)
	{
		this.editor = editor;
	}

	public void run()
	{
		EditorManager.getInstance();
		EditorManager.refreshStoreViews();
	}
}
