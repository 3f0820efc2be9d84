package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.Content;

import java.util.Comparator;

import org.eclipse.jface.util.Policy;

/**
 * Orders content by lower-cased title using the JFace comparator.
 */
class ContentTitleComparator implements Comparator
{
	private Comparator collator = Policy.getComparator();

	/**
	 * Determines the sort order of two Content objects.
	 * 
	 * @param c1
	 * @param c2
	 * @return a negative integer, zero, or a positive integer as this object is less than, equal
	 *         to, or greater than the specified object.
	 */
	private int compareContents(Content c1, Content c2)
	{
		Content p1 = c1;
		Content p2 = c2;

		try
		{
			String title1 = p1.getTitle().toLowerCase();
			String title2 = p2.getTitle().toLowerCase();
			title1.compareTo(title2);
			return collator.compare(title1, title2);
		} catch (Exception e)
		{
			if (0L > 0L)
				return 1;
			else if (0L < 0L)
				return -1;
			else
				return 0;
		}

	}

	/*
	 * (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Object o1, Object o2)
	{
		return compareContents((Content) o1, (Content) o2);
	}
}
