package com.taldelin.dralevia.ui.cloudsync;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Event;

/**
 * TraverseListener that moves the focus to the save button on Tab and
 * triggers the save button's selection when Enter is pressed. In both
 * cases the default traversal is prevented.
 */
final class EnterKeyTraverseListener implements TraverseListener {

	EnterKeyTraverseListener(final CloudSyncDialog cloudSyncPage) {
		page = cloudSyncPage;
	}

	private CloudSyncDialog page;
	
	/**
	 * Tab moves focus to the save button and Enter fires its selection listeners; both cancel the
	 * default traversal.
	 */
	public final void keyTraversed(TraverseEvent e) {
	     if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
	            // Move the focus to the save button
	            page.saveButton.forceFocus();
	            e.doit = false;
	        } else if (e.character == '\r') {
	            page.saveButton.notifyListeners(SWT.Selection, new Event());
	            e.doit = false;
	        }
	    }
	}
