/*
 * Supplies the text for rows of the theme delete table: a Theme shows its display name, anything
 * else shows an empty string, and no image is used.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Theme;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ThemeLabelProvider2 extends LabelProvider implements ITableLabelProvider {
	private ThemeDeleteDialog dialog;
	
	public ThemeLabelProvider2(ThemeDeleteDialog dialog) {
		super();
		this.dialog = dialog;
	}
	
	
	/**
	 * No image used in this label provider.
	 */
	public Image getColumnImage(Object obj, int index) {
		return null;
	}

	/**
	 * The column index is ignored, so every column shows the same name.
	 */
	public String getColumnText(Object obj, int index) {
		Theme theme = null;
		if (obj instanceof Theme) {
			theme = (Theme)obj;
			return theme.getDisplayName();
		}
		return "";
	}
}
