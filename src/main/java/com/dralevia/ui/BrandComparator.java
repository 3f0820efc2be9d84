/*
 * Orders brands by the first character of their names only, so brands sharing an initial compare
 * equal. Any exception, such as from an empty name, also counts as equal.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Brand;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

class BrandComparator extends ViewerComparator {

	private IngredientsDetailsPage page;

	BrandComparator(IngredientsDetailsPage page) {
		super();
		this.page = page;
	}

	public int compare(Viewer viewer, Object o1, Object o2) {
		Brand a1 = (Brand) o1;
		Brand a2 = (Brand) o2;
		long result;
		try {
			result = a1.getName().substring(0, 1).compareTo(
					a2.getName().substring(0, 1));
		} catch (Exception e) {
			result = 0;
		}
		if (result > 0) {
			return 1;
		} else if (result < 0) {
			return -1;
		} else {
			return 0;
		}
	}

}
