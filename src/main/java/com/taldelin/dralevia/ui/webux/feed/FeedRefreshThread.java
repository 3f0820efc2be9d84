package com.taldelin.dralevia.ui.webux.feed;

import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.pinterest.rss.RssFeedListener;
import com.taldelin.dralevia.pinterest.rss.RssPin;
import com.taldelin.dralevia.ui.pinterestfeed.KnownSiteFavIconProvider;
import com.taldelin.dralevia.ui.startpage.FeedListProvider;
import com.taldelin.dralevia.ui.startpage.dvo.DvoJsonFeedProcessor;
import com.taldelin.dralevia.ui.startpage.impl.DefaultFeedAggregator;
import com.taldelin.dralevia.ui.startpage.impl.DefaultFeedProcessorProvider;
import com.taldelin.dralevia.ui.startpage.impl.DefaultResourceFetch;
import com.taldelin.dralevia.ui.startpage.impl.JsonAggregateFeedSerializer;
import com.taldelin.dralevia.ui.startpage.model.AggregateFeed;
import com.taldelin.dralevia.ui.startpage.pinterest.DefaultPinterestRssFeedProcessor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.widgets.Display;

/**
 * Background feed fetching and aggregation.
 */
final class FeedRefreshThread extends Thread implements RssFeedListener {
	
	private String rssFeeds = "";
	private boolean busy = false;
	private boolean refreshEditors = false;
	
	FeedRefreshThread(String feeds, boolean refreshEditors) {
		this.rssFeeds = feeds;
		this.refreshEditors = refreshEditors;
	}
	
	/**
	 * The refreshing flag is set only once the thread runs, so two refreshFeeds calls close
	 * together can both start a thread.
	 */
	public void run() {
		StartPageFeeds.refreshing = true;
		
		// get the current implementation of the feed list provider
        if (StartPageFeeds.feedListProvider == null) {
            StartPageFeeds.feedListProvider = new PreferenceFeedListProvider();
        } else {
            FeedListProvider flp = new PreferenceFeedListProvider(); 
            
            // determine whether the two instances are consistent
            // if they are not, then replace what we have
            if (!StartPageFeeds.feedListProvider.equals(flp)) {
                StartPageFeeds.feedListProvider = flp;
            }
        }
		
		// setup the resource fetch implementation
		DefaultResourceFetch resFetch = new DefaultResourceFetch();
		
		// new the feed aggregator
		final DefaultFeedAggregator feedAggregator = new DefaultFeedAggregator(3000);
		
		// set the feed list provider
		feedAggregator.setFeedListProvider(StartPageFeeds.feedListProvider);
		
		// the processor provider is instructed to power up the pinterest
		// style feed processor
		final KnownSiteFavIconProvider faviconUrlProvider = new KnownSiteFavIconProvider();
		final List feedProcessors = new LinkedList();
		feedProcessors.add(new DefaultPinterestRssFeedProcessor(resFetch, StartPageFeeds.feedStorage, faviconUrlProvider));
		feedProcessors.add(new DvoJsonFeedProcessor());
		
		// set the processor provider
		feedAggregator.setFeedProcessorProvider(new DefaultFeedProcessorProvider(feedProcessors));
		
		// Aggregation errors are printed and swallowed. The old cached feed stays on disk, and
		// fetched still becomes true.
		try {
			final AggregateFeed aggregateFeed = feedAggregator.aggregateFeeds();
			String serialized = new JsonAggregateFeedSerializer().serialize(aggregateFeed);
			StartPageFeeds.feedStorage.writeAggregateFeed(null, serialized);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Cleared only after the write has finished, so a new refresh cannot overlap the file
		// write.
		StartPageFeeds.refreshing = false;
		StartPageFeeds.fetched = true;
		
		// refresh the open start pages
		if (refreshEditors) {
			// syncExec makes this background thread wait until the open start pages have been
			// reloaded on the UI thread.
			Display.getDefault().syncExec(new EditorRefreshTask(this));
		}

	}

	public void setWorked() {
	}
	
	public void completed() {
	}

	/**
	 * Picks a random recipe with a photo and wraps it as a pin.
	 * 
	 * @return the pin, or null when there is no such recipe
	 */
	public RssPin getRandomRecipe() {
		RssPin pin = null;
		RecipeService rcp = ServiceFactory.getInstance().getRecipeService();
		// Returns null both when no recipe has a photo and when the chosen id no longer resolves
		// to a recipe.
		List<Long> candidates = rcp.searchPhotos(new HashMap<>());
		if (candidates.isEmpty()) {
		    return null;
		}
		
		// pick a random recipe
		final Random random = new Random();
		final long recipeId = candidates.get(random.nextInt(candidates.size()));
		final Recipe recipe = rcp.findRecipe(recipeId);
		if (recipe != null) {
    		pin = new RssPin();
    		pin.setDescription(recipe.getDescription());
    		// An empty or missing description falls back to the title, and the result is then cut
    		// to at most 100 characters.
    		if (pin.getDescription() == null || pin.getDescription().isEmpty()) {
    			pin.setDescription(recipe.getTitle());
    		}
    		pin.setLink("");
    		pin.setImage("http://localhost:5918/getImage?rid=" + recipe.getId() + "&entity=4");
    		pin.setTitle(recipe.getTitle());
    		pin.setFaviconSource("http://www.vendor.example/favicon.ico");
    		pin.setSourceLink("javascript:_openEditor(7, " + recipe.getId() + ")");
    		pin.setDescription(StringUtils.abbreviate(pin.getDescription(), 100));
    		
		}
		
		return pin;
	}
	
}
