/*
 * Handles the delete selection event from the chapter pop-up by running a ProcessFoldersTask for
 * the given viewer and optional second viewer.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class ProcessFoldersListener extends SelectionAdapter {

	private ChapterPopUpHelper helper;
	private final TableViewer viewer;
	private final TableViewer secondViewer;

	ProcessFoldersListener(ChapterPopUpHelper helper, TableViewer viewer, TableViewer secondViewer) {
		this.helper = helper;
		this.viewer = viewer;
		this.secondViewer = secondViewer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// set a busy cursor while we are waiting for the delete
		Runnable delayed = new ProcessFoldersTask(this, viewer, secondViewer);
		// BusyIndicator runs the task right away on the current display and shows the system busy
		// cursor until it returns.
		BusyIndicator.showWhile(Display.getCurrent(), delayed);
	}
}
