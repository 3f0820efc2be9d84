/*
 * Builds the list of feed entries from the "rss_feeds" preference once and caches it in the field
 * for this instance. Each newline-separated row is split on "->". Rows with exactly five fields
 * produce at most one entry each. Equality compares the cached lists through their joined string
 * form.
 */
package com.taldelin.dralevia.ui.webux.feed;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.util.UrlProvider;
import com.taldelin.dralevia.ui.startpage.FeedListProvider;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;

public final class PreferenceFeedListProvider implements FeedListProvider {
	private List<FeedListProvider.FeedListEntry> feedList;
	
	@Override
	public String getFeedListName() {
	    return null;
	}

	@Override
	public List<FeedListProvider.FeedListEntry> getFeedList() {
		// The list is built only on the first call, so preference changes made later are not seen
		// by this instance.
		if (feedList == null) {
			feedList = new LinkedList<FeedListProvider.FeedListEntry>();
			
			IPreferenceStore pref = PlatformUI.getPreferenceStore();
			String feedListStr = pref.getString("rss_feeds");
			for (String columns : feedListStr.split("[\n]")) {
				String[] values = columns.split("->");
				if (values.length == 5) {
					if (values[1].equals("Random Cook'n Recipe")) {
						feedList.add(new FeedEntry(
								"http://localhost:5918/random-recipe.dralevia", null));
					}
					else if (values[1].equals("Most Captured Recipe of the Day")) {
						UrlProvider urlProvider = ServiceFactory.getInstance().getCloudServiceUrlProvider();
						String url = urlProvider.getFullServiceUrl("/social/recipe-of-day/d");
						feedList.add(new FeedEntry(url, null));
					}
					else if (values[1].equals("Most Captured Recipe of the Week")) {
						UrlProvider urlProvider = ServiceFactory.getInstance().getCloudServiceUrlProvider();
						String url = urlProvider.getFullServiceUrl("/social/recipe-of-week/d");
						feedList.add(new FeedEntry(url, null));
					}
					else if (!values[2].isEmpty()) {						
						String link = "https://www.pinterest.com/" + values[0] + "/" + values[2] + ".rss";
						feedList.add(new FeedEntry(link, null));
					}
				}
			}
		}
	
		return feedList;
	}
	
	private String serialize() {
		if (this.feedList == null) {
			return null;
		}
		
		// The entries' string forms are joined with no separator between them.
		return StringUtils.join(this.feedList.toArray(new FeedListProvider.FeedListEntry[feedList.size()]));		
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		
		if (!obj.getClass().equals(this.getClass())) {
			return false;
		}
		
		// Before getFeedList has run, serialize returns null, so two unloaded providers are equal,
		// while a loaded and an unloaded one are not.
		String thisSerialized = this.serialize();
		String objSerialized = ((PreferenceFeedListProvider) obj).serialize();
		if ((thisSerialized == null && objSerialized == null) || 
		        ((thisSerialized != null && objSerialized != null) &&
				thisSerialized.equalsIgnoreCase(objSerialized))) 
		{
			return true;
		}
		else {
			return false;
		}
	}
	
}
