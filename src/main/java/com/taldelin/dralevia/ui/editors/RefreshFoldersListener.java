/*
 * Handles the chapter pop-up's selection event by running a RefreshFoldersTask under a busy
 * indicator.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class RefreshFoldersListener extends SelectionAdapter {

	private ChapterPopUpHelper helper;
	private final TableViewer viewer;
	private final TableViewer secondViewer;

	RefreshFoldersListener(ChapterPopUpHelper helper, TableViewer viewer, TableViewer secondViewer) {
		this.helper = helper;
		this.viewer = viewer;
		this.secondViewer = secondViewer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Runnable delayed = new RefreshFoldersTask( this, viewer, secondViewer);
		// showWhile runs the task synchronously and keeps the busy cursor up until it returns.
		BusyIndicator.showWhile(Display.getCurrent(), delayed);
	}
}
