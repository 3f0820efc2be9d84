/*
 * Replaces Tab and Shift+Tab traversal with the control order held by an IngredientEditorPanel.
 */
package com.dralevia.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class FocusTraverseListener2 implements TraverseListener {
    private IngredientEditorPanel panel;

    FocusTraverseListener2(IngredientEditorPanel panel) {
    	this.panel = panel;
    }

	@Override
	public void keyTraversed(TraverseEvent e) {
		// Tab moves to nextControl, or to alternateNextControl when nextControl is disabled;
		// doit=false stops SWT from also moving focus by its own order.
		if(e.detail == SWT.TRAVERSE_TAB_NEXT) {
	  		if( panel.nextControl.isEnabled() ) {
	  			panel.nextControl.forceFocus();
    			e.doit = false;
	  		} else {
	  			panel.alternateNextControl.forceFocus();
    			e.doit = false;
	  		}
		} else if( e.detail == SWT.TRAVERSE_TAB_PREVIOUS ) {
	  		// Shift+Tab always moves to previousControl, and other traversal kinds pass through
	  		// unchanged.
	  		panel.previousControl.forceFocus();
			e.doit = false;
		}
    }				
}
