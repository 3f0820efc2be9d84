/*
 * Orders result items alphabetically by display URL, ignoring case, so "b.com" follows "A.com"; a
 * null URL or a non-ResultItem argument throws.
 */
package com.taldelin.dralevia.ui.model;

import java.util.Comparator;

final class DisplayUrlComparator implements Comparator {
	private SearchResult result;
	
	DisplayUrlComparator(SearchResult result) {
		this.result = result;
	}

	@Override
	public final int compare(Object o1, Object o2) {		
		String s1 = ((ResultItem) o1).getDisplayUrl();
		String s2 = ((ResultItem) o2).getDisplayUrl();		
		
		return s1.compareToIgnoreCase(s2);	   
	}
}
