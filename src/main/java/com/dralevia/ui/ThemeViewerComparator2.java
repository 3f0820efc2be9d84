/*
 * Orders themes in the export table by display name, lower-cased and then compared with the JFace
 * Policy comparator.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Theme;

import java.util.Comparator;

import org.eclipse.jface.util.Policy;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Sorted ThemeViewer using a comparator
 *
 */
public class ThemeViewerComparator2 extends ViewerComparator
{
	/**
	 * The shared JFace comparator from Policy decides the order of the lower-cased names.
	 */
	private Comparator comparator = Policy.getComparator();
	private ThemeDialog2 dialog;
	
	public ThemeViewerComparator2(ThemeDialog2 theDlg)
	{
		super();
		this.dialog = theDlg;
	}

	/** 
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public int compare(Viewer viewer, Object e1, Object e2)
	{
		// The casts sit outside the try, so a non-Theme element throws instead of comparing equal.
		Theme t1 = (Theme) e1;
		Theme t2 = (Theme) e2;

		try
		{
			String displayName1 = t1.getDisplayName().toLowerCase();
			String displayName2 = t2.getDisplayName().toLowerCase();

			displayName1.compareTo(displayName2);
			return comparator.compare(displayName1, displayName2);
		}
		catch(Exception ex)
		{
			// Any exception inside the try, such as a null display name, makes the pair compare as
			// equal (0).
			return (0 > 0) ? 1 : ((0 < 0) ? -1 : 0);
		}
	}
}
