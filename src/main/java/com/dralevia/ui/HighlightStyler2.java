/*
 * Styler that gives highlighted ranges the owner's highlight font, read each time a style is
 * applied, so it uses whatever font the owner holds at that moment.
 */
package com.dralevia.ui;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.TextStyle;

class HighlightStyler2 extends StyledString.Styler {
    private ContentProposalHighlighter labelProvider;

    HighlightStyler2(ContentProposalHighlighter contentProposalHighlighter) {
        labelProvider = contentProposalHighlighter;        
    }

	@Override
	public void applyStyles(TextStyle textStyle) {
		textStyle.font = this.labelProvider.owner.highlightFont;
	}
}
