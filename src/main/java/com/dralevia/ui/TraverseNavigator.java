/*
 * Overrides Tab traversal in the ingredient panel. Tab focuses nextControl, or
 * alternateNextControl when that is disabled, and Shift+Tab focuses previousControl; setting doit
 * to false cancels SWT's own traversal.
 */
package com.dralevia.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class TraverseNavigator implements TraverseListener
{
	private IngredientEditorPanel owner;

	TraverseNavigator(IngredientEditorPanel _ingredPanel)
	{
		owner = _ingredPanel;
	}

	@Override
	public void keyTraversed(TraverseEvent e)
	{
		if (e.detail == SWT.TRAVERSE_TAB_NEXT)
		{
			if (owner.nextControl.isEnabled())
			{
				owner.nextControl.forceFocus();
				e.doit = false;
			} else
			{
				owner.alternateNextControl.forceFocus();
				e.doit = false;
			}
		} else if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS)
		{
			owner.previousControl.forceFocus();
			e.doit = false;
		}
	}
}
