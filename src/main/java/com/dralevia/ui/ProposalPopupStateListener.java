/*
 * Keeps BrandCellEditor.proposalPopupOpen in step with the popup's open and close notifications.
 * The editor's focusLost reads that flag so the edit is not ended while the popup shows.
 */
package com.dralevia.ui;

import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposalListener2;

class ProposalPopupStateListener implements IContentProposalListener2 {

	private BrandCellEditor editor;

	ProposalPopupStateListener(BrandCellEditor editor) {
		this.editor = editor;
	}

	public void proposalPopupClosed(ContentProposalAdapter adapter) {
		editor.proposalPopupOpen = false;
	}

	public void proposalPopupOpened(ContentProposalAdapter adapter) {
		editor.proposalPopupOpen = true;
	}
}
