/*
 * Exports the chapters selected in the table as text, passing the whole selection to the text
 * export handler.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.commands.ExportTextFileHandler;

import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ChapterExportTextListener extends SelectionAdapter {

	private ChapterPopUpHelper helper;
	private final TableViewer viewer;


	ChapterExportTextListener(ChapterPopUpHelper helper, TableViewer viewer) {
		this.helper = helper;
		this.viewer = viewer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		StructuredSelection selection = (StructuredSelection) viewer.getSelection();
		if (selection.isEmpty())
			return;
		// All selected rows are passed in selection order; an empty selection returns before the
		// export is reached.
		List list = selection.toList();
		ExportTextFileHandler.exportText(list);
	}
}
