/*
 * Exports from the chapter table's menu by running the recipe file export handler against the
 * active workbench window. The table selection only decides whether anything happens at all.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.commands.ExportDraleviaRecipeFileHandler;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

class ChapterExportFileListener extends SelectionAdapter {

	private ChapterPopUpHelper helper;
	private final TableViewer viewer;


	ChapterExportFileListener(ChapterPopUpHelper helper, TableViewer viewer) {
		this.helper = helper;
		this.viewer = viewer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// An empty selection exports nothing.
		StructuredSelection selection = (StructuredSelection) viewer.getSelection();
		if (selection.isEmpty())
			return;
		ExportDraleviaRecipeFileHandler handler = new ExportDraleviaRecipeFileHandler();
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		selection.getFirstElement();
		// The handler is given the active window and the flag true, not the selected chapters.
		handler.exportActive(window, true);

	}
}
