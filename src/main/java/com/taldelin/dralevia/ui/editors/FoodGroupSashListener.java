/*
 * Saves the food group editor's sash position to the workbench preference store every time the
 * sash moves, as separate string entries for x and y; resize events are ignored.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.ui.PlatformUI;

class FoodGroupSashListener implements ControlListener
{
	private FoodGroupFormEditor editor;
	private Sash sash = null;

	FoodGroupSashListener(FoodGroupFormEditor editor, Sash sash)
	{
		this.editor = editor;
		this.sash = sash;
	}

	@Override
	public void controlResized(ControlEvent e)
	{
		// not implemented
	}

	@Override
	public void controlMoved(ControlEvent e)
	{
		IPreferenceStore store = PlatformUI.getPreferenceStore();

		// putValue stores the raw string without sending a property change event, so listeners on
		// these keys are not notified.
		store.putValue("groups.sash.location.x",String.valueOf(sash.getLocation().x));
		store.putValue("groups.sash.location.y",String.valueOf(sash.getLocation().y));
	}
	
}
