/*
 * Runs both web searches at most once per recorded day: it returns if today's date is already
 * recorded, otherwise it records the date and then searches.
 */
package com.taldelin.dralevia.ui.support2;

import com.taldelin.dralevia.web.RecipeAppWebSearch;
import com.taldelin.dralevia.web.WebSearch;

final class WebSearchThread extends Thread {
	@Override
	public void run() {
		if (AppMaintenance.isSearchDateToday())
			return;

		// The date is recorded before searching, so a search that fails is not retried the same
		// day.
		AppMaintenance.reportSearchDate();

		WebSearch search = new WebSearch();
		search.searchWeb();
		
		RecipeAppWebSearch webSearch = new RecipeAppWebSearch();
		webSearch.searchWeb();
	}
}
