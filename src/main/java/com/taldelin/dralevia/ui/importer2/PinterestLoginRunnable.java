/*
 * Runs on the UI thread, queued by CaptureOperation with syncExec when no Pinterest token exists.
 * It opens the login dialog and loads the OAuth authorization request into the dialog's embedded
 * browser. It then creates a PatSaveFunction on that browser with a PinterestLoginListener. The
 * listener carries the capture URL, so the capture can resume when the login flow closes.
 */
package com.taldelin.dralevia.ui.importer2;

import com.dralevia.ui.PinterestLoginDialog;
import com.taldelin.dralevia.ui.webux.browser.PatSaveFunction;

import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.PlatformUI;

final class PinterestLoginRunnable implements Runnable {
	private final String url;
	private RecipeCapture owner;
	
	PinterestLoginRunnable(RecipeCapture owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public final void run() {
		PinterestLoginDialog pinterestLoginDialog = new PinterestLoginDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());

		pinterestLoginDialog.open();

		// set the SWT browser component
		Browser browser = pinterestLoginDialog.getBrowser();

		final String authString = "https://api.pinterest.com/oauth/?response_type=code"
				+ "&redirect_uri=https://auth.recipes.example/pinterest/api.php&client_id="
				+ "YOUR_PINTEREST_CLIENT_ID"
				+ "&scope=read_public,write_public&state=dralevia";

		browser.setUrl(authString);

		// attach the login listener to the browser
		@SuppressWarnings("unused")
		PatSaveFunction patSaveFunction = new PatSaveFunction(browser,
				new PinterestLoginListener(owner, pinterestLoginDialog, url));
	}
}
