package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes the recipes selected in the table to the HTML export.
 */
class RecipeGroupSelectionListener extends SelectionAdapter {

	private RecipePopUpHelper helper;
	private final TableViewer viewer;

	/**
	 * Instantiates a new recipe group selection listener.
	 * 
	 * @param group
	 *            the pop up helper
	 * @param tableViewerRef
	 *            the table viewer ref
	 */
	RecipeGroupSelectionListener(RecipePopUpHelper group,
			TableViewer tableViewerRef) {
		super();
		helper = group;
		viewer = tableViewerRef;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent event) {
		StructuredSelection selection = (StructuredSelection) viewer
				.getSelection();
		// Nothing is exported for an empty selection.
		if (selection.isEmpty())
			return;

		List items = selection.toList();
		// The selection is passed unchanged to the HTML export.
		ActiveContentHelper.exportHtml(items);
	}
}
