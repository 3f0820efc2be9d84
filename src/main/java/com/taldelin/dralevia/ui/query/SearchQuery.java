package com.taldelin.dralevia.ui.query;

import com.taldelin.dralevia.ui.model.InternetSearchParameters;

import java.util.List;

/**
 * The query of an internet recipe search, made of the terms entered in the search parameters.
 */
public class SearchQuery {

	private final InternetSearchParameters parameters;

	public SearchQuery(InternetSearchParameters parameters) {
		this.parameters = parameters;
	}

	public InternetSearchParameters getParameters() {
		return parameters;
	}

	/**
	 * The terms as one query text: all of the words, the exact phrase in quotes, any of the words
	 * joined by OR, the included ingredients, and the excluded words and ingredients prefixed with
	 * a minus, e.g. <code>apple pie "brown sugar" -raisins</code>.
	 */
	public String getQueryString() {
		StringBuilder query = new StringBuilder();
		// Without parameters the query is empty.
		if (parameters == null) {
			return "";
		}
		append(query, parameters.getAllOfTheseWords());
		if (parameters.hasExactWordOrPhrase()) {
			// Inner quotes are dropped so the phrase stays one quoted term. For example, say "hot"
			// dog becomes "say hot dog".
			String phrase = parameters.getExactWordOrPhrase().replace("\"", "");
			append(query, "\"" + phrase + "\"");
		}
		List<String> anyWords = parameters.getAnyOfTheseWordsList();
		for (int i = 0; i < anyWords.size(); i++) {
			// The first alternative has no OR, so words a, b and c give "a OR b OR c".
			append(query, i == 0 ? anyWords.get(i) : "OR " + anyWords.get(i));
		}
		for (String ingredient : parameters.getIncludeIngredientsList()) {
			append(query, ingredient);
		}
		for (String word : parameters.getNoneOfTheseWordsList()) {
			append(query, "-" + word);
		}
		for (String ingredient : parameters.getExcludeIngredientsList()) {
			append(query, "-" + ingredient);
		}
		return query.toString();
	}

	private static void append(StringBuilder query, String text) {
		// Null or blank terms are skipped, so they leave no extra spaces.
		if (text == null || text.trim().isEmpty()) {
			return;
		}
		// Spaces go only between terms, so there is no leading or trailing space.
		if (query.length() > 0) {
			query.append(' ');
		}
		query.append(text.trim());
	}
}
