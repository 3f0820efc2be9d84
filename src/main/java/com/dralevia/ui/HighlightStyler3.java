/*
 * Draws matched text in the bold font held by the provider's owning adapter. That font must
 * already exist when styles are applied.
 */
package com.dralevia.ui;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.TextStyle;

	class HighlightStyler3 extends StyledString.Styler {

		private ProposalLabelProvider provider;

		HighlightStyler3(ProposalLabelProvider provider) {
			super();
			this.provider = provider;
		}

		public void applyStyles(TextStyle textStyle) {
			textStyle.font = provider.owner.boldFont;
		}

	}
