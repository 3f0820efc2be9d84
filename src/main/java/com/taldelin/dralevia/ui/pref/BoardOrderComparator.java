/*
 * Orders the RssBoard rows of a JFace viewer by ascending display order, so the rows follow each
 * board's getDisplayOrder value whatever order the input list holds them in.
 */
package com.taldelin.dralevia.ui.pref;

import com.taldelin.dralevia.pinterest.rss.RssBoard;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Sorts feeds by their display order.
 */
class BoardOrderComparator extends ViewerComparator {
	@SuppressWarnings("unused")
	private final DraleviaRecipeFeedPreferencePage page;

	BoardOrderComparator(DraleviaRecipeFeedPreferencePage page) {
		this.page = page;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		// Integer.compare cannot overflow the way a subtraction of two orders could; for example,
		// orders 3 and 1 give a positive result, so order 1 comes first.
		return Integer.compare(((RssBoard) e1).getDisplayOrder(), ((RssBoard) e2).getDisplayOrder());
	}
}
