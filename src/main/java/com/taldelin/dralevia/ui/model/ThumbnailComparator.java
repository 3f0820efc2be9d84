package com.taldelin.dralevia.ui.model;

import java.util.Comparator;

/**
 * Puts result items with a thumbnail before those without; items of the same kind keep their
 * order (the sort is stable).
 */
final class ThumbnailComparator implements Comparator {
	private SearchResult result;

	ThumbnailComparator(SearchResult result) {
		this.result = result;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		boolean t1 = ((ResultItem) o1).hasThumbnail();
		boolean t2 = ((ResultItem) o2).hasThumbnail();

		// Returning 0 for items of the same kind lets a stable sort keep their earlier order.
		if (t1 == t2)
			return 0;
		// A thumbnail comes first.
		return t1 ? -1 : 1;
	}
}
