package com.taldelin.dralevia.ui.pref;

import com.taldelin.dralevia.core.service.ServiceFactory;

import org.eclipse.swt.widgets.Display;

/**
 * Waits, while the Pinterest page is open and there is no token yet, for a token to be captured
 * by a sign-in (checked every two seconds); then the page's boards are refreshed with it.
 */
class PinterestCaptureCheckThread extends Thread {
	private static final long INTERVAL = 2000L;

	private final PinterestPreferencePage page;
	private final boolean tokenMissing;

	PinterestCaptureCheckThread(PinterestPreferencePage page, boolean tokenMissing) {
		super("Pinterest token check");
		setDaemon(true);
		this.page = page;
		this.tokenMissing = tokenMissing;
	}

	@Override
	public void run() {
		// With a token already present there is nothing to wait for, and the thread ends at once.
		if (!tokenMissing) {
			return;
		}
		while (!pageClosed()) {
			try {
				// Sleeping first gives the sign-in time. An interrupt ends the wait quietly.
				Thread.sleep(INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
			String token = ServiceFactory.getInstance().getSocialService().getPinterestAuthenticationToken(
					ServiceFactory.getInstance().getSyncService().findActiveCloudAccount());
			if (token != null && !token.isEmpty()) {
				// The page is changed on the UI thread and checked again there, since it may have
				// closed in between.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						if (!pageClosed()) {
							page.api = new com.taldelin.dralevia.pinterest.api.PinterestAPI(token);
							page.currentUser = null;
							page.refreshBoards();
						}
					}
				});
				// One token is enough, so the thread stops once it has handed it over.
				return;
			}
		}
	}

	private boolean pageClosed() {
		final boolean[] closed = { true };
		Display display = Display.getDefault();
		if (display.isDisposed()) {
			return true;
		}
		// Widgets can only be read on the UI thread, so the check runs there and reports back
		// through the array.
		display.syncExec(new Runnable() {
			public void run() {
				// Until the board viewer exists, the page control decides, and a page with no
				// control yet counts as open.
				closed[0] = page.boardViewer == null ? page.getControl() != null && page.getControl().isDisposed()
						: page.boardViewer.getTable().isDisposed();
			}
		});
		return closed[0];
	}
}
