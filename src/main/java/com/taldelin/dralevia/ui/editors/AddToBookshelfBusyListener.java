package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Folder;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

/**
 * Runs a FolderBusyRunner for the selection while showing the busy cursor.
 */
class AddToBookshelfBusyListener
    extends SelectionAdapter {

    private RecipePopUpHelper helper;

	private final TableViewer viewer;

	private final Folder folder;

	private final TableViewer secondViewer;

	/**
	 * Instantiates a new add to bookshelf busy listener.
	 * 
	 * @param popUpHelperRef
	 *            the pop up helper ref
	 * @param tableViewerRef
	 *            the table viewer ref
	 * @param folderRef
	 *            the selected folder
	 * @param secondTableViewerRef
	 *            the second table viewer ref
	 */
	AddToBookshelfBusyListener(RecipePopUpHelper popUpHelperRef,
			TableViewer tableViewerRef, Folder folderRef,
			TableViewer secondTableViewerRef) {
		super();
		helper = popUpHelperRef;
		viewer = tableViewerRef;
		folder = folderRef;
		secondViewer = secondTableViewerRef;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
    	// The runner gets this listener and the same viewers and folder, and does its work inside
    	// showWhile.
    	FolderBusyRunner runner = new FolderBusyRunner(this, viewer, folder, secondViewer);

    	// showWhile runs the runner on the current display's thread and shows the busy cursor
    	// until it returns.
    	BusyIndicator.showWhile(Display.getCurrent(), runner);
	}
}
