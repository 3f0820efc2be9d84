/*
 * Sorts the theme table alphabetically by display name, lowercasing both names first so that
 * "autumn" and "Autumn" compare equal and "Zest" sorts after "apple".
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Theme;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

class ThemeComparator extends ViewerComparator {
	
	private ThemeDialog dialog;

	ThemeComparator(ThemeDialog dialog) {
        this.dialog = dialog;
    }
	
	@Override
	public int compare(Viewer viewer, Object o1, Object o2) {
		Theme t1 = (Theme) o1;
		Theme t2 = (Theme) o2;
		return t1.getDisplayName().toLowerCase().compareTo(
				t2.getDisplayName().toLowerCase());
	}
	
}
