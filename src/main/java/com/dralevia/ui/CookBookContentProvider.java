package com.dralevia.ui;

import com.taldelin.dralevia.core.model.CookBook;

import java.util.Set;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Provides the cookbooks shown in the dialog.
 */
public class CookBookContentProvider implements IStructuredContentProvider {

	private CookBookPickerDialog dialog;

	/**
	 * Default API.
	 * @param dialog reference to user dialog class.
	 */
	public CookBookContentProvider(final CookBookPickerDialog dialog) {
		this.dialog = dialog;
	}

	/** {@inheritDoc}. */
	public Object[] getElements(final Object element) {
		// Only a Set is understood; other input, including null, returns null, so the viewer shows
		// no rows.
		if (element instanceof Set<?>) {
			// Every element must be a CookBook or toArray throws ArrayStoreException.
			return ((Set<?>) element).toArray(new CookBook[0]);
		}
		return null;
	}

	/** {@inheritDoc}. */
	public void dispose() {
	}

	/** {@inheritDoc}. */
	public void inputChanged(final Viewer viewer,
			final Object oldInput, final Object newInput) {
	}
}
