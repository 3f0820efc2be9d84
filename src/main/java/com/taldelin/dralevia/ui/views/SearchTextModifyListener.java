package com.taldelin.dralevia.ui.views;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Marks the view dirty and passes a key code on to it upon typing.
 */
class SearchTextModifyListener implements ModifyListener {
	
	private MenuPlanningView view;
	
	SearchTextModifyListener(MenuPlanningView view) {
		this.view = view;
	}
	
	public void modifyText(ModifyEvent me) {
		// Marks the menu dirty (property 257, PROP_DIRTY) on every text change, whatever was typed.
		view.markDirty();
	}
}
