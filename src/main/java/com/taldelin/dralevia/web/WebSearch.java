package com.taldelin.dralevia.web;

import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.ui.actions.CookbookActions;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.FileUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The daily internet recipe search for the popular search terms (workspace file
 * search-terms.txt): each term is searched with the recipe search service and the answers are kept
 * in the workspace file web-search.json ({term: answer}), so the suggested searches open with
 * results.
 */
public class WebSearch {

	static final String RESULTS_FILE = "web-search.json";

	public void searchWeb() {
		File termsFile = FileSupport.getWorkspaceFile("search-terms.txt");
		// Without a terms file, web-search.json is left unchanged.
		if (!termsFile.exists()) {
			return;
		}
		try {
			List<String> terms = FileUtils.readLines(termsFile, StandardCharsets.UTF_8);
			JsonObject results = new JsonObject();
			for (String term : terms) {
				term = term.trim();
				// Terms are trimmed. Blank lines are skipped, and a repeated term is searched only
				// once.
				if (term.isEmpty() || results.has(term)) {
					continue;
				}
				String answer = CookbookActions.searchRecipes(term);
				// A failed search is left out of the file rather than stored as an answer.
				if ("Search Failed.".equals(answer)) {
					continue;
				}
				try {
					results.add(term, JsonParser.parseString(answer));
				} catch (RuntimeException e) {
					// An answer that is not JSON is kept as a plain string under its term.
					results.addProperty(term, answer);
				}
			}
			// The file is rewritten each run, so terms no longer listed drop out. A failed read of
			// the terms file writes nothing.
			FileUtils.write(FileSupport.getWorkspaceFile(RESULTS_FILE), results.toString(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
