/*
 * Supplies the row text and icon for the cookbook picker's table: each row shows the plugin's
 * cookbook image next to the cookbook's title.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Provides labels for cookbooks in dialog.
 */
public class CookBookLabelProvider extends LabelProvider implements ITableLabelProvider {

	private CookBookPickerDialog dialog;

	/**
	 * Default API.
	 * @param dialog reference user dialog.
	 */
	public CookBookLabelProvider(final CookBookPickerDialog dialog) {
		super();
		this.dialog = dialog;
	}

	/** {@inheritDoc}. */
	public Image getColumnImage(final Object element, final int columnIndex) {
		// The element and column index are ignored, so every row and column gets the same
		// registered image.
		return PluginActivator.getDefault().getImage("cookbook");
	}

	/** {@inheritDoc}. */
	public String getColumnText(final Object element, final int columnIndex) {
		if (element instanceof CookBook) {
			final CookBook cb = (CookBook) element;
			return cb.getTitle();
		}
		// Any element that is not a cookbook gets an empty label rather than null.
		return "";
	}
}
