/*
 * Receives the login dialog's outcome for the live feed editor. close shuts the dialog on the UI
 * thread, then loads the captured pin's link. onCompleted stops everything, calls closeEditor2,
 * cancels the timer and shows the first-run dialog.
 */
package com.taldelin.dralevia.ui.editors;

import com.dralevia.ui.PinterestLoginDialog;
import com.taldelin.dralevia.ui.callback.DialogCallback;
import com.taldelin.dralevia.ui.pinterestfeed.PinterestFeedManager;

import org.eclipse.swt.widgets.Display;

class LoginDialogCallback implements DialogCallback
{
	/**
	 * Package-visible so LoginDialogCloser can reach the dialog.
	 */
	PinterestLoginDialog dialog = null;
	private LiveFeedEditor editor;

	LoginDialogCallback(LiveFeedEditor editor, PinterestLoginDialog dialog)
	{
		this.editor = editor;
		this.dialog = dialog;
	}

	@Override
	public final void close()
	{
		Display.getDefault().syncExec(new LoginDialogCloser(this));
		
		LiveFeedEditor.loadUrl(editor, editor.capturedPin.getLink());
	}

	@Override
	public final void onCompleted()
	{
		// cancel all
		editor.stopAll();
		editor.closeEditor2();
		editor.cancelTimer();
		
		PinterestFeedManager.showFirstRunDialog();
	}
}
