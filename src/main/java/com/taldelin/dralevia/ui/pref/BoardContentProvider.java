/*
 * Supplies table rows by copying the input list into an array; any other input, including null,
 * gives no rows.
 */
package com.taldelin.dralevia.ui.pref;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The rows of a feed list: the RssBoards of the input list.
 */
class BoardContentProvider implements IStructuredContentProvider {
	@SuppressWarnings("unused")
	private final DraleviaRecipeFeedPreferencePage page;

	BoardContentProvider(DraleviaRecipeFeedPreferencePage page) {
		this.page = page;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof List) {
			return ((List<?>) inputElement).toArray();
		}
		return new Object[0];
	}

	/**
	 * Holds no resources and caches nothing, so disposal and input changes need no work.
	 */
	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
