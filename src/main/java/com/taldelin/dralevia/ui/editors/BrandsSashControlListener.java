/*
 * Saves a sash's on-screen position to the workbench preference store each time the sash moves,
 * writing x and y as strings under separate keys; resizing stores nothing.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.ui.PlatformUI;

class BrandsSashControlListener implements ControlListener {
		
		private Sash sash;
		private BrandsSimpleFormEditor editor;
		
		BrandsSashControlListener(BrandsSimpleFormEditor editor, Sash sash) {
			super();
			this.editor = editor;
			this.sash = null;
			this.sash = sash;
		}
		public void controlResized(ControlEvent e) {
			return;
		}
		public void controlMoved(ControlEvent e) {
			// The location is read at move time, so the stored values track the latest move.
			PlatformUI.getPreferenceStore().putValue(
				"brands.sash.location.x", 
				String.valueOf(sash.getLocation().x));
			PlatformUI.getPreferenceStore().putValue(
				"brands.sash.location.y", 
				String.valueOf(sash.getLocation().y));
		}
	}
