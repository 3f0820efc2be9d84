/*
 * Action that executes the print command through ActiveContentHelper, using the workbench site of
 * the bookshelf view it was given.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import org.eclipse.jface.action.Action;

class PrintAction extends Action {

	private BookshelfView view;

	PrintAction(BookshelfView view) {
		this.view = view;
	}

	@Override
	public void run() {
		ActiveContentHelper.executeCommandForSite("com.taldelin.dralevia.ui.commands.printCommand", this.view.getSite());
	}
}
