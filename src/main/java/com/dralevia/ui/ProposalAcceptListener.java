/*
 * On Mac, writes each accepted proposal with non-null content into the first selected table row
 * through the editing support's setValue. The same lookups and dialogs as a typed edit follow.
 * With no selected row, nothing happens.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.support.PlatformSupport;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;

class ProposalAcceptListener implements IContentProposalListener {

	private BrandCellEditor editor;

	ProposalAcceptListener(BrandCellEditor editor) {
		this.editor = editor;
	}

	public void proposalAccepted(IContentProposal proposal) {
		if (PlatformSupport.isMac()
				&& proposal != null && proposal.getContent() != null) {
			if (editor.tableViewer.getTable().getSelection().length > 0)
				editor.editingSupport.setValue(editor.tableViewer.getTable()
						.getSelection()[0].getData(), proposal.getContent());
		}
	}
}
