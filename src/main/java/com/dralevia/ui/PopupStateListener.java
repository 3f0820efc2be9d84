package com.dralevia.ui;

/**
 * Keeps the editor's popupOpen flag in step with the proposal popup.
 */
class PopupStateListener implements FlagListener {
	
	private ProposalCellEditor editor;

	PopupStateListener(ProposalCellEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void popupClosed() {
		this.editor.popupOpen = false;
	}

	@Override
	public final void popupOpened() {
		this.editor.popupOpen = true;
	}

}
