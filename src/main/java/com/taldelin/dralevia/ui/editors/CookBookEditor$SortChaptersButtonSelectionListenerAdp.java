/*
 * Sorts the chapters while a progress dialog titled from the "sorting.chapters" message is shown.
 * A ChapterSorter built from this listener runs as the dialog's runnable. Failures and
 * interruptions are only printed to the error stream.
 */
package com.taldelin.dralevia.ui.editors;

import com.dralevia.ui.DownloadProgressDialog;
import com.taldelin.dralevia.ui.messages.AppMessages;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class CookBookEditor$SortChaptersButtonSelectionListenerAdp extends SelectionAdapter {

	CookBookEditor editor;
	
	public CookBookEditor$SortChaptersButtonSelectionListenerAdp(CookBookEditor editor) {
		super();
		this.editor = editor;
	}

	public void widgetSelected(SelectionEvent arg0) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		ProgressMonitorDialog dialog = new DownloadProgressDialog(shell, AppMessages.getMessage("sorting.chapters"));
		ChapterSorter sorter = new ChapterSorter(this);
		try {
			// The first argument forks the sorter onto a non-UI thread, and the second turns off
			// cancelling, so the sort cannot be stopped from the dialog.
			dialog.run(true, false, sorter);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
