/*
 * Renders proposal rows, bolding each space-separated filter token where it first occurs in the
 * proposal text. With an empty filter, plain content is shown with no styles. The bold font and
 * HighlightStyler3 are created lazily on the owning adapter from the table's font, then reused for
 * every cell.
 */
package com.dralevia.ui;

import java.util.StringTokenizer;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

class ProposalLabelProvider extends StyledCellLabelProvider {

	ContentProposalAdapter2 owner;

	ProposalLabelProvider(ContentProposalAdapter2 adapter) {
		super();
		owner = adapter;
	}

	public void update(ViewerCell cell) {

		if (owner.filterText.isEmpty()) {
			if (cell.getElement() != null)
			{
			cell.setText(((IContentProposal) cell.getElement()).getContent());
			cell.setStyleRanges(null);
			super.update(cell);
			}
			return;
		}
		// Lowercases the filter on the adapter itself, so every later reader sees the lowercased
		// text.
		owner.filterText = owner.filterText.toLowerCase();
		if (cell.getElement() != null)
		{
		String xa = ((IContentProposal) cell.getElement()).getContent();
		String label = ((IContentProposal) cell.getElement()).getContent();

		if (owner.fontData == null) {
			owner.fontData = owner.viewer.getTable().getFont().getFontData();
		}
		if (owner.boldFont == null) {
			FontData[] data = ContentProposalAdapter2.deriveFontData(
					owner.fontData, SWT.BOLD);
			owner.boldFont = new Font(Display.getCurrent(), data);
			owner.highlightStyler = new HighlightStyler3(this);
		}

		// highlight every filter token found in the proposal
		StyledString ss = new StyledString(label);
		StringTokenizer tkn = new StringTokenizer(owner.filterText," ");		
		while (tkn.hasMoreTokens()) {
			String text = tkn.nextToken();
			// The exact search runs first, then a case-insensitive one. Token "ap" in "Apple"
			// misses exactly but is found at 0, so "Ap" is bolded. Only the first occurrence of a
			// token is styled.
			int counter = xa.indexOf(text);
			if (counter == -1) {
				counter = xa.toLowerCase().indexOf(text.toLowerCase());
			}
			if (counter != -1)
				ss.setStyle(counter, (text).length(),
				owner.highlightStyler);
		}
		cell.setText(ss.toString());
		cell.setStyleRanges(ss.getStyleRanges());
		}
	}
}
