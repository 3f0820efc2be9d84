package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.swt.graphics.TextStyle;

/**
 * This class provides a styler object for use in the shopping list table.  It's a subclass
 * of the Styler class and applies the font of the editor to the styled text.
 * 
 *
 */
class ShoppingListLabelStyler extends Styler {
	
	private ShoppingAndNutritionEditor.ShoppingListLabelProvider provider;

	ShoppingListLabelStyler(ShoppingAndNutritionEditor.ShoppingListLabelProvider provider) {
		this.provider = provider;
	}

	public void applyStyles(TextStyle textStyle) {
		// The font is read from the provider's editor each time styles are applied, so a later
		// font change shows on the next repaint.
		textStyle.font = provider.editor.font;
	}
}
