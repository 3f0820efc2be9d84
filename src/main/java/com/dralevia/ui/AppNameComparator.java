package com.dralevia.ui;

import com.taldelin.dralevia.ui.model.BookInfo;

import java.util.Comparator;

/** 
 * Comparator that orders BookInfo instances by their app name.
 *
 */

public class AppNameComparator implements Comparator {

	/**
	 * Default constructor.
	 */

	public AppNameComparator() {
		super();
	}
	
	@Override
	public int compare( Object o1, Object o2) {
		BookInfo bi1 = (BookInfo) o1;
		BookInfo bi2 = (BookInfo) o2;
		// Ordering follows String.compareTo, so it is case-sensitive; a null app name or a
		// non-BookInfo element throws.
		return bi1.getAppName().compareTo( bi2.getAppName());
	}

}
