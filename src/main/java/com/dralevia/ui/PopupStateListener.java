/*
 * Keeps the cell editor's popupOpen flag true while the proposal popup is open and false once it
 * finishes.
 */
package com.dralevia.ui;

class PopupStateListener implements FlagListener {
	
	private ProposalCellEditor editor;

	PopupStateListener(ProposalCellEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void onFinish() {
		this.editor.popupOpen = false;
	}

	@Override
	public final void onStart() {
		this.editor.popupOpen = true;
	}

}
