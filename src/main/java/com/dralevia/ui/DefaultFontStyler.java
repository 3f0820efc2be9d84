/*
 * Styler that sets each styled range's font to the font held by the theme dialog, which it reaches
 * through the label provider.
 */
package com.dralevia.ui;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.TextStyle;

/**
 * Applies the dialog's adjusted font to styled theme names.
 */
class DefaultFontStyler extends StyledString.Styler
{
	private ThemeLabelProvider labelProvider;
	
	DefaultFontStyler(ThemeLabelProvider themeLabelProvider)
	{
		this.labelProvider = themeLabelProvider;
	}

	@Override
	public void applyStyles(TextStyle textStyle) 
	{
		// The font is read on every call, so it must already exist; ThemeLabelProvider creates it
		// before it creates this styler.
		textStyle.font = labelProvider.themeDialog.font;
	}
}
