/*
 * Styles highlighted text with the owning label provider's panel font, which is the bold font
 * ProposalLabelProvider2 creates for filter matches.
 */
package com.dralevia.ui;

import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.swt.graphics.TextStyle;

class HighlightStyler6 extends Styler
{
	private ProposalLabelProvider2 provider;

	HighlightStyler6(ProposalLabelProvider2 labelProvider)
	{
		super();
		this.provider = labelProvider;
	}

	public void applyStyles(TextStyle textStyle)
	{
		textStyle.font = provider.owner.font;
	}
}
