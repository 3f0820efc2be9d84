/*
 * Progress runnable that moves the chapter sort onto the UI thread by running a SortChaptersTask
 * through syncExec, blocking until the sort finishes.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

class SortChaptersRunnable implements IRunnableWithProgress
{
	CookBookLibraryEditor.SortChaptersButtonSelectionListenerAdp listener;

	SortChaptersRunnable(CookBookLibraryEditor.SortChaptersButtonSelectionListenerAdp listener)
	{
		this.listener = listener;
	}

	public void run(IProgressMonitor progressMonitor)
	{
		Display.getDefault().syncExec(new SortChaptersTask(this,progressMonitor));
	}
}
