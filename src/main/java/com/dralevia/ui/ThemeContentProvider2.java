package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Theme;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Class to provide content for the tableViewer for displaying themes.
 */
public class ThemeContentProvider2 implements IStructuredContentProvider {
	/**
	 * Provides the rows of the theme table.
	 */
	private ThemeDeleteDialog dialog;
	
	public ThemeContentProvider2(ThemeDeleteDialog dialog) {
		this.dialog = dialog;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
		// no operation
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof List) {
			// Any List input is taken as holding only Theme objects.
			return ((List<Theme>) inputElement).toArray(new Theme[0]);
		}
		// Any input other than a List yields null.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// no operation
	}

}
