/*
 * Forwards each menuAboutToShow call to the static SampleView.MenuListener, passing the held view
 * and the menu manager.
 */
package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

class SampleMenuListener implements IMenuListener {
	
	private SampleView view;
	
	SampleMenuListener(SampleView view) {
		this.view = view;
	}

	public void menuAboutToShow(IMenuManager mgr) {
		SampleView.MenuListener(this.view, mgr);
	}

}
