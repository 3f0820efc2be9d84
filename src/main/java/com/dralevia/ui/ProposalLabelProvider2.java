/*
 * Labels proposal table cells, bolding the places where each word of the panel's filter occurs in
 * the proposal content.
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

class ProposalLabelProvider2 extends StyledCellLabelProvider
{
	ProposalTablePanel owner;

	ProposalLabelProvider2(ProposalTablePanel panel)
	{
		super();
		this.owner = panel;
	}

	public void update(ViewerCell cell)
	{
		// If we have no filter text, don't add special styling.
		if (owner.filter.isEmpty())
		{
			// Clearing the style ranges removes bold left over from an earlier filter.
			cell.setText(((IContentProposal) cell.getElement()).getContent());
			cell.setStyleRanges(null);
			super.update(cell);
			return;
		}
		// Otherwise match each word in the filter
		owner.filter = owner.filter.toLowerCase();
		if (cell.getElement() != null)
		{
			String content = ((IContentProposal) cell.getElement()).getContent();
			String label = ((IContentProposal) cell.getElement()).getContent();
			// The bold font and its styler are created once and kept on the panel, where every
			// cell shares them.
			if (owner.fontData == null)
				owner.fontData = owner.viewer.getTable().getFont().getFontData();

			if (owner.font == null)
			{
				FontData[] derivedData = ProposalTablePanel.deriveFontData(owner.fontData, SWT.BOLD);
				owner.font = new Font(Display.getCurrent(), derivedData);
				owner.styler = new HighlightStyler6(this);
			}
			StyledString ss = new StyledString(label);
			StringTokenizer tokenizer = new StringTokenizer(owner.filter, " ");
			while (tokenizer.hasMoreTokens())
			{
				String filterWord = tokenizer.nextToken();
				// Only the first match of each word is styled, and a case-sensitive match is tried
				// before a case-insensitive one. Since the filter was lowercased above, "ch sa" on
				// "Chicken Salad" bolds "Ch" at 0 and "Sa" at 8.
				int idx = content.indexOf(filterWord);
				if (idx == -1)
				{
					idx = (content.toLowerCase()).indexOf(filterWord.toLowerCase());
				}
				if (idx != -1)
				{
					ss.setStyle(idx, filterWord.length(), owner.styler);
				}
			}
			cell.setText(ss.toString());
			cell.setStyleRanges(ss.getStyleRanges());
		}
	}
}
