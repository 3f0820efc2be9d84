/*
 * Renders each content proposal in a table cell, bolding the first match of every space-separated
 * word of the popup's filter text. The provider reads and writes state held on the popup: it
 * lowercases the filter text there, and creates a bold font and a HighlightFontStyler on the popup
 * the first time they are needed, which later cells then reuse.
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

class ContentProposalLabelProvider extends StyledCellLabelProvider
{	
	ProposalFilterPopup popup = null;
	
	ContentProposalLabelProvider(ProposalFilterPopup popup)
	{
		this.popup = popup;
	}
	
	
	@Override
	public void update(ViewerCell cell)
	{
		// With no filter, the plain text is shown and style ranges are cleared, so highlights from
		// an earlier filter don't stay on reused cells.
		if(popup.filterText.isEmpty())
		{
			cell.setText (((IContentProposal)cell.getElement()).getContent());
			cell.setStyleRanges(null);
			super.update(cell);
			return;
			
		}
		
		popup.filterText = popup.filterText.toLowerCase();

		if(cell.getElement() != null)
		{
			String src = ((IContentProposal)cell.getElement()).getContent();

			String text = ((IContentProposal)cell.getElement()).getContent();

			
			if(popup.fontData == null) popup.fontData = popup.viewer.getTable().getFont().getFontData();
			if(popup.boldFont == null)
			{
				FontData[] fd = ProposalFilterPopup.deriveFontData(popup.fontData, SWT.BOLD);
				popup.boldFont = new Font(Display.getCurrent(), fd);
				popup.highlightStyler = new HighlightFontStyler(this);
			}
			
			// highlight every filter token found in the proposal text
			StyledString styledString = new StyledString(text);
			StringTokenizer st = new StringTokenizer(popup.filterText, " ");
			while(st.hasMoreTokens())
			{
				String token = st.nextToken();
				
				// A case-sensitive search is tried first, then a case-insensitive one, and only
				// the first occurrence is styled; e.g. filter "an" on "Banana" finds index 1 and
				// bolds characters 1 and 2.
				int startIndex = src.indexOf(token);
				if(startIndex == -1) startIndex = src.toLowerCase().indexOf(token.toLowerCase());
				if(startIndex != -1) styledString.setStyle(startIndex, token.length(), popup.highlightStyler);
			}
			cell.setText(styledString.toString());

			cell.setStyleRanges(styledString.getStyleRanges());

		}
	}
}
