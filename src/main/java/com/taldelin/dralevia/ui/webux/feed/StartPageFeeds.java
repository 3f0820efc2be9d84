/*
 * Holds the shared feed state and starts background refreshes. The refreshing flag, the stored
 * feed list provider and the file storage are package fields that the refresh thread reads and
 * updates. refreshFeeds does nothing while a refresh is running or when the version check fails.
 * Otherwise it makes sure the feed folder exists, and starts a thread only when the rss_feeds
 * preference holds a real value.
 */
package com.taldelin.dralevia.ui.webux.feed;

import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.ui.startpage.FeedListProvider;
import com.taldelin.dralevia.ui.startpage.FeedStorage;

import java.io.File;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Feed Fetching & Background Thread Generation
 *
 */
public final class StartPageFeeds {
	
	static final FeedStorage feedStorage = new FeedFileStorage();
	static boolean fetched = false;
	static FeedListProvider feedListProvider = null;
	static boolean refreshing = false;
	
	public static String loadCachedFeed() {
	    return feedStorage.readAggregateFeed(null);
	}
	
	public static void refreshFeeds(boolean editorOpen, Shell shell, boolean hasFeatureRole, final boolean refreshEditors) {
		if (refreshing) {
		    return;
		}
		
		// feeds are only populated for version 1.1
		if (!Version.isVersion11())
		    return;

		final File dir = FileSupport.getFeedFile(null);
	    if (!dir.exists()) {
	        dir.mkdir();
	    }
		
		// grab the feed list from preferences
		final IPreferenceStore ps = PlatformUI.getPreferenceStore();
		final String rssFeeds = ps.getString("rss_feeds");
		
		// refresh in the background only when feeds are configured
		if (rssFeeds != null && !rssFeeds.isEmpty() && !rssFeeds.equalsIgnoreCase("null")) {
		    new FeedRefreshThread(rssFeeds, refreshEditors).start();
		}
	}

}
