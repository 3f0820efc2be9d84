/*
 * Progress runnable that moves the cookbook sort onto the UI thread by running a SortCookBookTask
 * through syncExec, blocking until the sort finishes.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

class SortCookBookRunnable implements IRunnableWithProgress
{
	CookBookLibraryEditor.SortCookBookButtonSelectionListenerAdp listener;

	SortCookBookRunnable(CookBookLibraryEditor.SortCookBookButtonSelectionListenerAdp listener)
	{
		this.listener = listener;
	}

	public void run(IProgressMonitor progressMonitor)
	{
		Display.getDefault().syncExec(new SortCookBookTask(this,progressMonitor));
	}
}
