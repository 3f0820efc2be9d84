package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.commands.ExportTextFileHandler;

import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Exports the recipes selected in the table as text.
 */
class ExportSelectionListener extends SelectionAdapter {
	private RecipePopUpHelper helper;

	private final TableViewer viewer;

	/**
	 * Instantiates a new export selection listener.
	 * 
	 * @param popUpHelperRef
	 *            the pop up helper ref
	 * @param tableViewerRef
	 *            the table viewer ref
	 */
	ExportSelectionListener(RecipePopUpHelper popUpHelperRef,
			TableViewer tableViewerRef) {
		super();
		helper = popUpHelperRef;
		viewer = tableViewerRef;
	}

	/**
	 * Widget selected.
	 * 
	 * @param selectionEvent
	 *            the event
	 */
	public void widgetSelected(SelectionEvent selectionEvent) {
		StructuredSelection selection = (StructuredSelection) viewer
				.getSelection();
		// An empty selection exports nothing.
		if (selection.isEmpty())
			return;
		List list = selection.toList();
		// Elements are passed in selection order without type checks.
		ExportTextFileHandler.exportText(list);
	}
}
