/*
 * Applies the bold font held by the label provider's controller, read anew on each styling call,
 * to highlighted text.
 */
package com.dralevia.ui;

import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.swt.graphics.TextStyle;

class HighlightStyler4 extends Styler {
	
	private FoodLabelProvider labelProvider;
	
	HighlightStyler4(final FoodLabelProvider labelProvider) {
		this.labelProvider = labelProvider;
	}

	public void applyStyles(final TextStyle textStyle) {
		textStyle.font = labelProvider.controller.font;
	}
	
}
