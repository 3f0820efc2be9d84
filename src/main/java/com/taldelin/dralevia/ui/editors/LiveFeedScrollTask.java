package com.taldelin.dralevia.ui.editors;

/**
 * Advances the editor's progress bar by one step per run; SWT requires that this happens on the
 * display thread.
 */
class LiveFeedScrollTask implements Runnable
{

	private LiveFeedEditor editor;

	LiveFeedScrollTask(LiveFeedEditor editor)
	{
		this.editor = editor;
	}

	public void run()
	{
		int position = editor.progressBar.getSelection();
		
		editor.progressBar.setSelection(position+1);
	}

}
