package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.commands.ExportDraleviaRecipeFileHandler;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * "Export to native file" item of the recipe pop-up menu: runs the recipe file export, with a
 * file prompt, for the active part when a recipe is selected in the table. The chapter pop-up's
 * ChapterExportFileListener does the same for chapters.
 */
class ExportRecipeListener extends SelectionAdapter {

	private RecipePopUpHelper helper;

	private final TableViewer viewer;

	ExportRecipeListener(RecipePopUpHelper popUpHelperRef, TableViewer tableViewerRef) {
		super();
		helper = popUpHelperRef;
		viewer = tableViewerRef;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The cast assumes the table gives a StructuredSelection; any other selection type throws
		// ClassCastException.
		StructuredSelection selection = (StructuredSelection) viewer.getSelection();
		// Nothing is exported for an empty selection.
		if (selection.isEmpty())
			return;
		// The export works on the active window, not on the selection read above; that selection
		// only decides whether to export.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		new ExportDraleviaRecipeFileHandler().exportActive(window, true);
	}
}
