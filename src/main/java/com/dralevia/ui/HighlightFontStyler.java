/*
 * Styler that applies the bold font cached on its owner's popup to matched text ranges; that font
 * must exist before styling runs.
 */
package com.dralevia.ui;

import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.swt.graphics.TextStyle;

class HighlightFontStyler extends Styler
{
	private ContentProposalLabelProvider owner = null;
	
	HighlightFontStyler(ContentProposalLabelProvider owner)
	{
		this.owner = owner;
	}
	
	public void applyStyles(TextStyle textStyle)
	{
		textStyle.font = owner.popup.boldFont;
	}

};
