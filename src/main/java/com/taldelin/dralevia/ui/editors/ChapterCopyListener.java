/*
 * Runs when a chapter copy is chosen from the table's menu. It empties the Bookshelf view's static
 * list of selected folders and puts back only the first chapter selected in the table, which fills
 * the list that later bookshelf actions read.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.BookshelfView;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// Synchronizes the Bookshelf view's folder list with the current selection in the Chapters tab.
class ChapterCopyListener extends SelectionAdapter {

	private ChapterPopUpHelper helper;
	private final TableViewer viewer;


	ChapterCopyListener(ChapterPopUpHelper helper, TableViewer viewer) {
		this.helper = helper;
		this.viewer = viewer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// With no Bookshelf view open, the shared list is left exactly as it was, without even
		// being cleared.
		BookshelfView leftView = PerspectiveManager.getBookshelfView();
		if (leftView == null)
			return;
		// clear existing selection content
		BookshelfView.getSelectedFolders().clear();
		StructuredSelection selection = (StructuredSelection) viewer.getSelection();
		// An empty table selection leaves the list cleared and empty.
		if (selection.isEmpty())
			return;
		List selectedFolders = selection.toList();
		// add the first new selection
		Iterator iter = selectedFolders.iterator();
		// Only one folder is taken. With chapters A, B and C selected, the list ends up holding
		// just A.
		if (iter.hasNext()) {
			Folder f = (Folder) iter.next();
			BookshelfView.getSelectedFolders().add(f);
		}
	}
}
