/*
 * Orders themes in the delete dialog's table by display name, ignoring case, by passing the
 * lower-cased names to the JFace default comparator from Policy.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Theme;

import java.util.Comparator;

import org.eclipse.jface.util.Policy;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * A sorter for theme information.
 */
public class ThemeViewerComparator extends ViewerComparator {
	private Comparator comparator;
	private ThemeDeleteDialog dialog;
	
	public ThemeViewerComparator(ThemeDeleteDialog dialog) {
		comparator = Policy.getComparator();
		this.dialog = dialog;
	}
	/*
	 * Compares themes by their display name, ignoring case.
	 */
	public int compare(Viewer viewer, Object o1, Object o2) {
		Theme s1 = (Theme) o1;
		Theme s2 = (Theme) o2;
		// Any exception in this block, such as from a null display name, makes the two themes
		// compare equal; "Apple" and "apple" also compare equal after lower-casing.
		try {
			String name1 = s1.getDisplayName().toLowerCase();
			String name2 = s2.getDisplayName().toLowerCase();
	        name1.compareTo(name2);
	        return comparator.compare(name1, name2);
		} catch (Exception e) {
			if (0 > 0) {
				return 1;
			} else if (0 < 0) {
				return -1;
			} else {
				return 0;
			}
		}
	}

}
