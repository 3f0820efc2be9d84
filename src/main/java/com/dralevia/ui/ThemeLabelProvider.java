/*
 * Renders each theme row as its display name, with an asterisk added for the default theme.
 * Visible themes get styled text in a font that is built once and cached on the dialog, and other
 * themes fall back to the standard styled-cell update.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Theme;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

class ThemeLabelProvider extends StyledCellLabelProvider 
{
	ThemeDialog themeDialog;

	ThemeLabelProvider(ThemeDialog themeDialog)
	{
		this.themeDialog = themeDialog;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.CellLabelProvider#update(org.eclipse.jface.viewers.ViewerCell)
	 */
	@Override
	public void update(ViewerCell cell) 
	{
		Theme theme = (Theme)cell.getElement();
		String text = theme.getDisplayName();
		if ( theme.isDefaultTheme() )
		{
			// For example, a default theme named Classic shows as Classic*.
			text += "*";
		}
		
		if ( theme.isVisible() )
		{
			if ( themeDialog.boldFontData == null )
			{
				// The base font data is taken from the table's current font on first use and kept
				// on the dialog for every later row.
				themeDialog.boldFontData = themeDialog.themeViewer.getTable().getFont().getFontData();
			}
			
			if ( themeDialog.font == null )
			{
				// The adjusted font and its styler are created together and only once, so the
				// styler never sees a null font and all rows share them.
				FontData[] fda = ThemeDialog.adjustFont(themeDialog.boldFontData , 1);
				themeDialog.font = new Font(Display.getCurrent(), fda);
				themeDialog.styler = new DefaultFontStyler(this);
			}
			
			StyledString styledString = new StyledString(text);
			// One range covers the whole text, asterisk included.
			styledString.setStyle(0, text.length(), themeDialog.styler);

			cell.setText(styledString.toString());
			cell.setStyleRanges(styledString.getStyleRanges());
		}
		else
		{
			cell.setText(text);
			// Clearing the ranges keeps a row from carrying over a styled font that an earlier
			// update gave it.
			cell.setStyleRanges(null);
			super.update(cell);
		}
	}
	
	
}
