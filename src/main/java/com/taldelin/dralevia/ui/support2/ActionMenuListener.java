/*
 * Fills a browser context menu, each time it is about to show, with the actions queued in
 * PerspectiveManager.menuActions, then empties that queue.
 */
package com.taldelin.dralevia.ui.support2;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

final class ActionMenuListener implements IMenuListener {
	@Override
	public void menuAboutToShow(IMenuManager manager) {

		for (IAction r : PerspectiveManager.menuActions)
			manager.add(r);
		
		// Clearing means a queued action appears in one menu opening only; later openings show
		// only actions queued after this one.
		PerspectiveManager.menuActions.clear();

	}
}
