/*
 * Shows the message "Action 1 executed" through SampleView.showMessage for the view this action
 * holds.
 */
package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.action.Action;

class SampleAction extends Action {

	private SampleView view;

	SampleAction(SampleView view) {
		super();
		this.view = view;
	}
	
	public void run() {
		SampleView.showMessage(this.view, "Action 1 executed");
	}

}
