/*
 * Collects the six fields of an internet recipe search form, each held as normalized text or null,
 * and turns any of them into a list of search terms on request. Setters normalize input, the
 * has-methods and isSearchable test for null, and the list getters split the stored text anew on
 * every call through one shared tokenizer. Creating an instance also records one usage event.
 */
package com.taldelin.dralevia.ui.model;

import com.dralevia.ui.UsageEvent;
import com.dralevia.ui.UsageTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class InternetSearchParameters {

	private String includeIngredients;
	private String excludeIngredients;
	private String allOfTheseWords;
	private String exactWordOrPhrase;
	private String anyOfTheseWords;
	private String noneOfTheseWords;
	
	public InternetSearchParameters() {
		UsageTracker.track(UsageEvent.SEARCH_THE_INTERNET_FOR_A_RECIPE);
	}

	public final boolean hasIncludeIngredients() { return includeIngredients != null; }

	public final void setIncludeIngredients(String includeIngredients) {
		// Null or empty input stores null, which makes hasIncludeIngredients false; other input is
		// stored trimmed, so "  egg " becomes "egg". The five other setters apply the same rule.
		this.includeIngredients = (includeIngredients == null || includeIngredients.isEmpty())? null : includeIngredients.trim();
	}

	public final String getIncludeIngredients() { return includeIngredients; }

	/**
	 * Re-splits the stored text on every call; a null field yields an empty list.
	 */
	public final List<String> getIncludeIngredientsList() { return splitTerms(includeIngredients); }

	public final boolean hasExcludeIngredients() { return excludeIngredients != null; }

	public final void setExcludeIngredients(String excludeIngredients) {
		this.excludeIngredients = (excludeIngredients == null || excludeIngredients.isEmpty())? null : excludeIngredients.trim();
	}

	public final String getExcludeIngredients() { return excludeIngredients; }

	public final List<String> getExcludeIngredientsList() { return splitTerms(excludeIngredients); }

	public final boolean hasAllOfTheseWords() { return allOfTheseWords != null; }

	public final void setAllOfTheseWords(String allOfTheseWords) {
		this.allOfTheseWords = (allOfTheseWords == null || allOfTheseWords.isEmpty())? null : allOfTheseWords.trim();
	}

	public final String getAllOfTheseWords() { return allOfTheseWords; }

	public final List<String> getAllOfTheseWordsList() { return splitTerms(allOfTheseWords); }

	public final boolean hasExactWordOrPhrase() { return exactWordOrPhrase != null; }

	public final void setExactWordOrPhrase(String exactWordOrPhrase) {
		this.exactWordOrPhrase = (exactWordOrPhrase == null || exactWordOrPhrase.isEmpty())? null : exactWordOrPhrase.trim();
	}

	public final String getExactWordOrPhrase() { return exactWordOrPhrase; }
	
	public final List<String> getExactWordOrPhraseList() { return splitTerms(exactWordOrPhrase); }
	
	public final boolean hasAnyOfTheseWords() { return anyOfTheseWords != null; }

	public final void setAnyOfTheseWords(String anyOfTheseWords) {
		this.anyOfTheseWords = (anyOfTheseWords == null || anyOfTheseWords.isEmpty())? null : anyOfTheseWords.trim();
	}

	public final String getAnyOfTheseWords() { return anyOfTheseWords; }

	public final List<String> getAnyOfTheseWordsList() { return splitTerms(anyOfTheseWords); }

	public final boolean hasNoneOfTheseWords() { return noneOfTheseWords != null; }

	public final void setNoneOfTheseWords(String noneOfTheseWords) {
		this.noneOfTheseWords = (noneOfTheseWords == null || noneOfTheseWords.isEmpty())? null : noneOfTheseWords.trim();
	}

	public final String getNoneOfTheseWords() { return noneOfTheseWords; }

	public final List<String> getNoneOfTheseWordsList() { return splitTerms(noneOfTheseWords); }
	
	/**
	 * True when at least one of the six fields holds text, so a form with only an excluded
	 * ingredient still counts as searchable.
	 */
	public final boolean isSearchable() {
		return (this.allOfTheseWords != null
				|| this.exactWordOrPhrase != null
				|| this.anyOfTheseWords != null
				|| this.noneOfTheseWords != null
				|| this.includeIngredients != null
				|| this.excludeIngredients != null);
	}

	// splits on whitespace, keeping single- or double-quoted phrases together
	private static List<String> splitTerms(final String searchText) {
		// Null and empty input return the immutable empty list, so callers must not add to it.
		if (searchText == null || searchText.isEmpty())
			return Collections.emptyList();

		List<String> terms = null;
		// Each match is either a run of characters that are neither whitespace nor quotes, or a
		// whole double- or single-quoted span with its quotes kept. For egg "olive oil" the terms
		// are egg and "olive oil". An unclosed quote is skipped, so "olive oil gives olive and
		// oil, and don't gives don and t.
		Pattern regex = Pattern.compile("[^\\s\"']+|\"[^\"]*\"|'[^']*'");
		Matcher regexMatcher = regex.matcher(searchText);
		while (regexMatcher.find()) {
			if (terms == null)
				terms = new ArrayList<String>();
			terms.add(regexMatcher.group().trim());
		}

		// Input of only whitespace finds no match and returns the empty list; otherwise the result
		// is a new mutable ArrayList.
		return terms == null ? Collections.<String>emptyList() : terms;
	}	
	
}
