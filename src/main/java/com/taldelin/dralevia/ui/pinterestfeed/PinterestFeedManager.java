package com.taldelin.dralevia.ui.pinterestfeed;

import com.taldelin.dralevia.core.util.FeatureUtil;
import com.taldelin.dralevia.ui.feeds.manager.FeedManager;
import com.taldelin.dralevia.ui.pref.DVOPreferenceDialog;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The live recipe feed (Pinterest boards and the program's own feeds) of the start page.
 */
public final class PinterestFeedManager extends FeedManager {

	/**
	 * Must match the id of the recipe feed preference page so the dialog opens on it.
	 */
	static final String FEED_PAGE_ID = "com.taldelin.dralevia.ui.dralevia.recipe.feed.page";

	static final String FIRST_RUN_FLAG = "live_feed_first_run";

	private static PinterestFeedManager instance;

	private PinterestFeedManager() {
	}

	public static synchronized PinterestFeedManager getInstance() {
		if (instance == null) {
			instance = new PinterestFeedManager();
		}
		return instance;
	}

	/**
	 * After the first Pinterest sign-in, opens the recipe feed preferences once so the user can
	 * choose the boards of the live feed (the flag {@value #FIRST_RUN_FLAG} keeps it to once).
	 */
	public static void showFirstRunDialog() {
		// The flag is created before the dialog is queued. It never shows a second time, even if
		// opening fails or the user closes it at once.
		if (FeatureUtil.flagExists(FIRST_RUN_FLAG)) {
			return;
		}
		FeatureUtil.createFlag(FIRST_RUN_FLAG);
		// asyncExec allows a call from any thread. The dialog opens later on the UI thread.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				// With no active workbench window the active shell is used. That shell can be null
				// when no window has focus.
				Shell shell = window == null ? Display.getDefault().getActiveShell() : window.getShell();
				DVOPreferenceDialog dialog = new DVOPreferenceDialog(shell, PlatformUI.getWorkbench().getPreferenceManager());
				dialog.setSelectedNode(FEED_PAGE_ID);
				dialog.open();
			}
		});
	}
}
