package com.dralevia.ui;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;

/**
 * Tells the cell editor's owning provider that a proposal was accepted whenever one is picked from
 * the popup, ignoring which proposal it was.
 */
class ProposalAcceptedListener2 implements IContentProposalListener {
	
	private ProposalCellEditor editor;

	ProposalAcceptedListener2(ProposalCellEditor editor) {
		this.editor = editor;
	}

	@Override
	public void proposalAccepted(IContentProposal contentProposal) {
		this.editor.owner.setProposalAccepted(true);
	}
}
