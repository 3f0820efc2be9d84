/*
 * Callback attached to the Pinterest login browser. On close it closes the login dialog if its
 * shell is not yet disposed. It then reschedules the interrupted capture as a CaptureJob for the
 * stored URL. onCompleted does nothing.
 */
package com.taldelin.dralevia.ui.importer2;

import com.dralevia.ui.PinterestLoginDialog;
import com.taldelin.dralevia.ui.callback.DialogCallback;

final class PinterestLoginListener implements DialogCallback {
	private PinterestLoginDialog dialog = null;
	private String url = null;
	private RecipeCapture owner;
	
	PinterestLoginListener(RecipeCapture owner, PinterestLoginDialog loginDialog, String url) {
		this.owner = owner;
		dialog = loginDialog;
		this.url = url;
	}

	@Override
	public final void onCompleted() {
	}
	
	@Override
	public final void close() {
		if (dialog != null && dialog.getShell().isDisposed()==false) {
			dialog.close();
		}

		// resume the capture
		if (url != null) {
			owner.scheduleCaptureJob(url);
		}
	}
}
