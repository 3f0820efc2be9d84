package com.taldelin.dralevia.web;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.support.FileSupport;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Takes the most used internet search terms of the recipe app's users (social service, at most
 * 12, most used first) into the workspace file search-terms.txt, which the search-term suggestions
 * and the daily web search read.
 */
public class RecipeAppWebSearch {

	static final int MAX_TERMS = 12;

	public void searchWeb() {
		Map<String, Integer> counts = ServiceFactory.getInstance().getSocialService().getInternetSearchTerms(MAX_TERMS);
		// An empty answer leaves the existing search-terms.txt unchanged.
		if (counts == null || counts.isEmpty()) {
			return;
		}
		List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(counts.entrySet());
		// Highest count first; a null count sorts as 0. The sort is stable, so ties keep the map's
		// order. {soup=3, pie=7, stew=null} gives pie, soup, stew.
		entries.sort((a, b) -> Integer.compare(b.getValue() == null ? 0 : b.getValue(), a.getValue() == null ? 0 : a.getValue()));
		List<String> terms = new ArrayList<String>();
		for (Map.Entry<String, Integer> e : entries) {
			terms.add(e.getKey());
		}
		File termsFile = FileSupport.getWorkspaceFile("search-terms.txt");
		try {
			// Replaces the whole file, one term per line with the platform's line separator.
			FileUtils.writeLines(termsFile, StandardCharsets.UTF_8.name(), terms);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
