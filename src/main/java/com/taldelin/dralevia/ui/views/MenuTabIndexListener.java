/*
 * Each time a tab is selected in the view's tab folder, its index is saved in the workbench
 * preference store under "MenuEditor.TabIndex".
 */
package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.ui.PlatformUI;

class MenuTabIndexListener implements SelectionListener {
	
	private MenuPlanningView view;
	
	MenuTabIndexListener(MenuPlanningView view) {
		this.view = view;
	}
	
	public void widgetSelected(SelectionEvent se) {
		IPreferenceStore prefStore = PlatformUI.getPreferenceStore();
		// The index is stored as text, for example "2". putValue writes it without firing a
		// property change event.
		prefStore.putValue("MenuEditor.TabIndex",  String.valueOf(view.tabFolder.getSelectionIndex()));	
	}
		
	/**
	 * Default selection, such as pressing Enter on a tab, is ignored.
	 */
	public void widgetDefaultSelected(SelectionEvent arg0) {		
	}


}
