package com.taldelin.dralevia.ui.model;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Orders result items by rating, highest first. The rating text is read by its first number
 * (e.g. "Rating: 4.5 - 120 reviews" reads as 4.5); items without a rating come last.
 */
final class RatingComparator implements Comparator {
	private static final Pattern NUMBER = Pattern.compile("\\d+(?:\\.\\d+)?");

	private SearchResult result;

	RatingComparator(SearchResult result) {
		this.result = result;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		float r1 = ratingOf((ResultItem) o1);
		float r2 = ratingOf((ResultItem) o2);
		// Arguments are swapped so higher ratings come first. The regex never reads a minus sign,
		// so the -1 of unrated items sorts after every real rating.
		return Float.compare(r2, r1);
	}

	private static float ratingOf(ResultItem item) {
		if (!item.hasRating())
			return -1f;
		Matcher m = NUMBER.matcher(item.getRating());
		// Only the first number counts, e.g. "4.5 of 5" reads 4.5. Text without digits is treated
		// as unrated.
		return m.find() ? Float.parseFloat(m.group()) : -1f;
	}
}
