/*
 * Renders content-proposal rows in the owner's table, giving a separate font to the parts of each
 * proposal that match the space-separated words of owner.filterText. The font data, highlight font
 * and styler are created once on first use and kept on the owner, where HighlightStyler2 reads the
 * font back when a range is drawn.
 */
package com.dralevia.ui;

import java.util.StringTokenizer;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;

/**
 * 
 * Label provider that highlights the tokens of the owner's filter text and sets the text 
 * using the content of the content proposal elements. Intended to be used with the ViewerCell
 * class.
 */

class ContentProposalHighlighter extends StyledCellLabelProvider {
	
	DetailsPanel owner = null;
	
	ContentProposalHighlighter(DetailsPanel owner) {
		super();
		this.owner = owner;
	}
	
    @Override
    public void update(ViewerCell cell) {
        // With an empty filter the plain proposal text is shown and old style ranges are cleared,
        // so a reused cell loses its earlier highlight.
        if (owner.filterText.isEmpty()) {
            // just set the proposal label
            if (cell != null && cell.getElement() != null && ((IContentProposal)cell.getElement()).getContent() != null) {
	            cell.setText(((IContentProposal) cell.getElement()).getContent());
	            cell.setStyleRanges(null);
	            super.update(cell);
            }
        } else {
            // highlight matched text
            owner.filterText = owner.filterText.toLowerCase();
            if (cell.getElement() != null) {
            	String name = ((IContentProposal) cell.getElement()).getContent();
                String proposal = ((IContentProposal) cell.getElement()).getContent();
                // Built only for the first styled cell and reused for every later one, since they
                // live on the owner.
                if (owner.fontData == null) {
	                Table t = owner.viewer.getTable();
	            	owner.fontData =  t.getFont().getFontData();
                }
                if (owner.highlightFont == null) {
	            	FontData[] fd = DetailsPanel.scaleFontData( owner.fontData, 1);
	            	owner.highlightFont = new Font( Display.getCurrent(), fd);
	            	owner.highlightStyler = new HighlightStyler2(this);
                }
                StyledString styledString = new StyledString(proposal);
                StringTokenizer tokenizer = new StringTokenizer(owner.filterText, " ");
                while (tokenizer.hasMoreTokens()) {
                    String v = tokenizer.nextToken();
                    // try to find token in label
                    int style = name.indexOf(v);
                    if (style == -1) {
                        // fall back to a case-insensitive match
                        style = name.toLowerCase().indexOf(v.toLowerCase());
                    }
                    if (style != -1) {
                        styledString.setStyle(style, v.length(), owner.highlightStyler);
                    }
                }
                
                cell.setText(styledString.toString());
                cell.setStyleRanges(styledString.getStyleRanges());
            }
        }
    }
}
