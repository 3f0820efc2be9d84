package com.taldelin.dralevia.ui.pref;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Shows a board by its name; a board of another user also names its owner.
 */
class BoardCheckLabelProvider extends LabelProvider {
	private final PinterestPreferencePage page;

	BoardCheckLabelProvider(PinterestPreferencePage page) {
		this.page = page;
	}

	@Override
	public String getText(Object element) {
		BoardCheckItem item = (BoardCheckItem) element;
		// A board without a name is shown by its id.
		String name = item.board.getName() == null ? item.board.getBoardId() : item.board.getName();
		String owner = item.board.getUsername();
		// The owner is added when it differs from the signed-in user, or when nobody is signed in,
		// e.g. "Desserts (owner)".
		if (owner != null && (page.currentUser == null || !owner.equals(page.currentUser.getUsername()))) {
			return name + " (" + owner + ")";
		}
		return name;
	}
}
