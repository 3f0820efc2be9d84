package com.taldelin.dralevia.ui.editors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

/**
 * Runnable that executes the sorting of the categories in the UI to run within the context of
 * a UI dialog.
 * 
 *
 */
class SortCategoriesRunnable implements IRunnableWithProgress {
	
	/**
	 * Reference to the adapter listening for clicks to the sort categories button.
	 */
	CategoryHomeEditor.SortCategoriesButtonSelectionListenerAdp adapter;

	/**
	 * Constructor.
	 * @param adapter the adapter
	 */
	SortCategoriesRunnable(CategoryHomeEditor.SortCategoriesButtonSelectionListenerAdp adapter) {
		this.adapter = adapter;
	}

	/**
	 * Execute the sorting of categories from the adapter in a synch execution block.
	 * @param monitor the progress monitor for the process
	 */
	public void run(IProgressMonitor monitor) {
		// syncExec runs the sort on the UI thread and blocks this runnable until it finishes,
		// since the sort touches widgets.
		Display.getDefault().syncExec(new CategorySortTask(this, monitor));
	}

}
