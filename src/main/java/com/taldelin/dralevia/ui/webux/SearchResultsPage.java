/*
 * Puts CookbookActions.searchRecipes' result under "searchResultsUrl", searching with the
 * "search_terms" parameter or, when it is absent, the current internet search's query string.
 */
package com.taldelin.dralevia.ui.webux;

import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.model.InternetSearch;

import java.util.Map;

import javax.servlet.ServletRequest;

public final class SearchResultsPage implements PageModelFiller {

	@Override
	public final void populateModel(Map<String, Object> model, ServletRequest req) {
		String searchTerms = req.getParameter("search_terms");
		if (searchTerms == null)
			searchTerms = InternetSearch.getInternetSearch().getQueryString();

		model.put("searchResultsUrl", CookbookActions.searchRecipes(searchTerms));
	}
}
