package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.ui.PlatformUI;

/**
 * Listener that captures when the sash has been moved.  It allows the unit conversion view
 * to remember the layout of the sash when it has been moved.
 * 
 *
 */

class SashMoveListener implements ControlListener {
	/**
	 * The sash being monitered.
	 */
	private Sash sash = null;

	private UnitsFormEditor editor;

	SashMoveListener(UnitsFormEditor unitsFormEditor, Sash sash) {
		this.editor = unitsFormEditor;
		this.sash = sash;
	}

	/**
	 * Size changes are not recorded; only moves are.
	 */
	public void controlResized(ControlEvent e) {

	}

	/**
	 * When the sash has been moved set the appropriate preferences.
	 * @param e the control event triggering the change
	 */
	public void controlMoved(ControlEvent e) {
		// x and y are saved under separate keys as strings every time the sash moves.
		PlatformUI.getPreferenceStore().putValue("units.sash.location.x",
						String.valueOf(sash.getLocation().x));
		
		PlatformUI.getPreferenceStore().putValue("units.sash.location.y",
				String.valueOf(sash.getLocation().y));
	}

}
