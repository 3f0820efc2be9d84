/*
 * Styles matched search words in unit names by applying the master block's bold font, which it
 * reads each time a style is applied.
 */
package com.dralevia.ui;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.TextStyle;

class HighlightStyler5 extends StyledString.Styler {

	private UnitsLabelProvider labelProvider;
	
	HighlightStyler5(UnitsLabelProvider labelProvider) {
		this.labelProvider = labelProvider;
	}

	public void applyStyles(TextStyle textStyle) {
		textStyle.font = labelProvider.masterBlock.boldFont;
	}
}
