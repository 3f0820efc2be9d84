/*
 * Progress runnable that moves the recipe sort onto the UI thread by running a SortRecipesTask
 * through syncExec, blocking until the sort finishes.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

class SortRecipesRunnable2 implements IRunnableWithProgress
{
	CookBookLibraryEditor.SortRecipesButtonSelectionListenerAdp listener;

	SortRecipesRunnable2(CookBookLibraryEditor.SortRecipesButtonSelectionListenerAdp listener)
	{
		this.listener = listener;
	}

	public void run(IProgressMonitor progressMonitor)
	{
		Display.getDefault().syncExec(new SortRecipesTask(this,progressMonitor));
	}
}
