/*
 * Reports each row's check state straight from its BoardCheckItem flag, so the viewer shows
 * whatever was last stored there.
 */
package com.taldelin.dralevia.ui.pref;

import org.eclipse.jface.viewers.ICheckStateProvider;

/**
 * A board is checked while it is imported and synced.
 */
class BoardCheckStateProvider implements ICheckStateProvider {
	@SuppressWarnings("unused")
	private final PinterestPreferencePage page;

	BoardCheckStateProvider(PinterestPreferencePage page) {
		this.page = page;
	}

	@Override
	public boolean isChecked(Object element) {
		return ((BoardCheckItem) element).checked;
	}

	/**
	 * Rows are never shown grayed.
	 */
	@Override
	public boolean isGrayed(Object element) {
		return false;
	}
}
