/*
 * Supplies the table text for each theme, which is its display name in every column, with no
 * image.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Theme;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for the themes list
 *
 * 
 */
public class ThemeLabelProvider3 extends LabelProvider implements
		ITableLabelProvider
{
	/**
	 * The dialog used for exporting themes
	 */
	private ThemeDialog2 dialog;
	
	public ThemeLabelProvider3(ThemeDialog2 dialog)
	{
		this.dialog = dialog;
	}
	
	public Image getColumnImage(Object element, int columnIndex)
	{
		return null;
	}

	public String getColumnText(Object element, int columnIndex)
	{
		if(element instanceof Theme)
		{
			Theme theme = (Theme) element;
			return theme.getDisplayName();
		}
		
		// Elements that are not Theme objects show as an empty cell.
		return "";
	}
}
