package com.dralevia.ui;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.jface.dialogs.PopupDialog;

/**
 * A content proposal popup whose current proposal can be accepted from outside, for example when
 * the brand cell editor is left with Tab.
 */
public abstract class BrandProposalPopup extends PopupDialog {

	/**
	 * Takes no focus on open, keeps no size or location, and shows no dialog menu, persist actions
	 * or title.
	 */
	protected BrandProposalPopup(Shell parent, int shellStyle, String infoText) {
		super(parent, shellStyle, false, false, false, false, false, null, infoText);
	}

	/**
	 * Closes the popup and applies the selected proposal to the control, if one is selected.
	 */
	public abstract void acceptSelection();
}
