/*
 * Imports a cookbook under a progress dialog, choosing the scraper from the host named in the URL:
 * Pinterest, Allrecipes or Yummly. Pinterest needs an authentication token for the active cloud
 * account. Without one it may start the login flow, then stops without importing. After the host
 * branches it stores the cookbook title in result and queues CaptureFinishedRunnable on the UI
 * thread, which reveals the book.
 */
package com.taldelin.dralevia.ui.importer2;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.dralevia.ui.PinterestImportController;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

final class CaptureOperation implements IRunnableWithProgress {
	private final String url;
	private final String options;
	private final String token;
	public String result;
	private RecipeCapture owner;
	
	
	CaptureOperation(RecipeCapture owner, String url, String token, String options) {
		this.owner = owner;
		this.url = url;
		this.token = token;
		this.options = options;
        this.result = "";

	}

	public final void run(final IProgressMonitor monitor) {
		RecipeScraper scraper=null;
		if (url.toLowerCase().contains("pinterest.com")) {
			IPreferenceStore prefStore = PlatformUI.getPreferenceStore();
			String clientSecret;

			clientSecret = ServiceFactory
					.getInstance()
					.getSocialService()
					.getPinterestAuthenticationToken(
							ServiceFactory
							.getInstance()
							.getSyncService()
							.findActiveCloudAccount());

			// With no token the import is abandoned here. The login dialog opens only for users
			// who have not yet seen the Pinterest wizard. Its listener later restarts the capture
			// as a CaptureJob for the same URL.
			if (clientSecret == null || clientSecret.isEmpty()) {
				if (PinterestImportController.hasSeenPinterestWizard() == false) {
					Display.getDefault().syncExec(new PinterestLoginRunnable(owner, url));
				}
				return;
			}
			scraper = new PinterestImporter();
			// A non-null token is passed on as the site name; CaptureTask always passes null.
			if (token != null) {
				scraper.setSiteName(token);
			}
			scraper.importCookBook(url, options, monitor);
			result = scraper.getCookBookTitle(url);
		} else if (url.toLowerCase().contains("allrecipes.com")) {
			scraper = new AllRecipesScraper();
			scraper.importCookBook(url, options, monitor);
			result = scraper.getCookBookTitle(url);

		} else if (url.toLowerCase().contains("yummly.com")) {
			scraper = new YummlyImporter();
			scraper.importCookBook(url, options, monitor);
			result = scraper.getCookBookTitle(url);
		}

		if (monitor != null) {
			monitor.setTaskName("Refreshing Bookshelf");
		}

		// This is reached even when no host branch matched, so the finisher then looks up whatever
		// result still holds.
		Display.getDefault()
		.asyncExec(new CaptureFinishedRunnable(this, monitor));

		if (monitor != null) {
			monitor.done();
		}
	}
}
