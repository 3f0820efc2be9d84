/*
 * Sorts Map.Entry objects by value in descending order, because it compares the second entry's
 * value against the first.
 */
package com.taldelin.dralevia.ui.support2;

import java.util.Comparator;
import java.util.Map;

final class EntryValueComparator implements Comparator {
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public int compare(Object o1, Object o2) {
		Map.Entry e1 = (Map.Entry) o1;
		Map.Entry e2 = (Map.Entry) o2;
		// Values must be Comparable and mutually comparable, otherwise a ClassCastException is
		// thrown.
		Comparable b = (Comparable) e2.getValue();
		return b.compareTo(e1.getValue());
	}
}
