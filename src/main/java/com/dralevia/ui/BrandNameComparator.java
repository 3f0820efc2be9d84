/*
 * Orders brands by the first character of their names only, so "Apple" and "Avocado" compare as
 * equal (0) and "Beet" sorts after both.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Brand;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

class BrandNameComparator extends ViewerComparator {
	public int compare(Viewer viewer, Object object1, Object object2) {
		Brand p1 = (Brand) object1;
		Brand p2 = (Brand) object2;

		long res = 0;
		try {
			res = p1.getName().substring(0, 1).compareTo(
					p2.getName().substring(0, 1));
		} catch (Exception e) {
			// missing or empty names are treated as equal
		}

		if (res > 0) {
			return 1;
		} else if (res < 0) {
			return -1;
		}

		return 0;

	}

}
