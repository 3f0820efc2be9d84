/*
 * Hands a progress operation's monitor to a SortRecipesRunnable run on the default display's UI
 * thread.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

class SortRecipesRunnableWithProgress implements IRunnableWithProgress {
	
	/** the listener that started the sort */
	ChapterEditor.SortRecipesButtonSelectionListenerAdp adapter;
	
	/** the constructor */
	SortRecipesRunnableWithProgress(ChapterEditor.SortRecipesButtonSelectionListenerAdp adapter) {
		this.adapter = adapter;
	}
	
	/** sort recipes runnable */
	public void run(final IProgressMonitor monitor) {
		// syncExec blocks until the sort returns, so this operation ends only after the table is
		// reordered.
		Display.getDefault().syncExec(new SortRecipesRunnable(this,monitor));
	}
}
