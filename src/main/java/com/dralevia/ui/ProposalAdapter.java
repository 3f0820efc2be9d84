package com.dralevia.ui;

import org.eclipse.jface.fieldassist.IContentProposal;

/**
 * A proposal made by ItemProposalProvider: the item text is both the content inserted and the
 * label shown, and the cursor goes after it.
 */
class ProposalAdapter implements IContentProposal {

	private final ItemProposalProvider provider;
	private final String content;

	ProposalAdapter(ItemProposalProvider provider, String content) {
		this.provider = provider;
		// A null content becomes empty, so the cursor position and the label never fail.
		this.content = content == null ? "" : content;
	}

	@Override
	public String getContent() {
		return content;
	}

	@Override
	public int getCursorPosition() {
		return content.length();
	}

	@Override
	public String getLabel() {
		return content;
	}

	@Override
	public String getDescription() {
		// With no description, the controller never shows a description popup for these proposals.
		return null;
	}

	@Override
	public String toString() {
		return content;
	}
}
