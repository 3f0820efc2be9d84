package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.widgets.Display;

/**
 * Background thread that captures the next pin and passes control to the UI thread, to
 * LiveFeedLoadSuccess or LiveFeedLoadFailure; unlike the fetch thread, it starts no timer.
 */
class LiveFeedLoadThread extends Thread
{
	LiveFeedEditor editor;

	LiveFeedLoadThread(LiveFeedEditor editor)
	{
		this.editor = editor;
	}

	public void run()
	{
		// try to capture next pin
		editor.capturedPin = LiveFeedEditor.nextPin(editor, true, true);
		
		if (editor.capturedPin!=null)
		{
			Display.getDefault().syncExec(new LiveFeedLoadSuccess(this));
		}
		else
		{
			Display.getDefault().syncExec(new LiveFeedLoadFailure(this));
		}
	}
}
