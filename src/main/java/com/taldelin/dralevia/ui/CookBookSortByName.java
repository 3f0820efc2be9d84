/*
 * Orders library book entries by their app name with String.compareTo, which is case-sensitive, so
 * "Zest" sorts before "apple".
 */
package com.taldelin.dralevia.ui;

import java.util.Comparator;

public class CookBookSortByName implements Comparator<ReviewMyLibraryDialog.BookInfo> {

	@Override
	public int compare(ReviewMyLibraryDialog.BookInfo o1, ReviewMyLibraryDialog.BookInfo o2) {
		return o1.getAppName().compareTo(o2.getAppName());
	}
}
