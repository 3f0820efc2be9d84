package com.taldelin.dralevia.ui.pref;

import com.taldelin.dralevia.pinterest.api.PinterestAPIBoard;

/**
 * A row of the Pinterest page's board list: the board and whether it is imported and synced.
 */
class BoardCheckItem {
	final PinterestPreferencePage page;
	PinterestAPIBoard board;
	/**
	 * Mutable. The check listener sets it, and the state provider reads it for the checkbox.
	 */
	boolean checked;

	BoardCheckItem(PinterestPreferencePage page, PinterestAPIBoard board, boolean checked) {
		this.page = page;
		this.board = board;
		this.checked = checked;
	}
}
