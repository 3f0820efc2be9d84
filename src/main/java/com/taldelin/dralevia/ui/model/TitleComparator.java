package com.taldelin.dralevia.ui.model;

import java.util.Comparator;

/**
 * Orders result items by title without regard to case; items without a title come last.
 */
final class TitleComparator implements Comparator {
	private SearchResult result;

	TitleComparator(SearchResult result) {
		this.result = result;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		String s1 = ((ResultItem) o1).getTitle();
		String s2 = ((ResultItem) o2).getTitle();

		// A null title sorts after every titled item, and two nulls compare equal.
		if (s1 == null)
			return s2 == null ? 0 : 1;
		if (s2 == null)
			return -1;
		// Case is ignored, so "Soup" and "soup" compare equal.
		return s1.compareToIgnoreCase(s2);
	}
}
