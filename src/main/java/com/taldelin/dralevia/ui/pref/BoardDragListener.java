/*
 * Lets the user drag feeds out of a table. The drag starts only when something is selected. The
 * selected RssBoards are written as newline-separated text, which BoardDropListener splits back
 * into boards.
 */
package com.taldelin.dralevia.ui.pref;

import com.taldelin.dralevia.pinterest.rss.RssBoard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

/**
 * Drags the selected feeds of a list as text, one "username->boardname->boardId->displayname->order"
 * line each.
 */
class BoardDragListener extends DragSourceAdapter {
	@SuppressWarnings("unused")
	private final DraleviaRecipeFeedPreferencePage page;
	private final TableViewer viewer;

	BoardDragListener(DraleviaRecipeFeedPreferencePage page, TableViewer viewer) {
		this.page = page;
		this.viewer = viewer;
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		event.doit = !viewer.getSelection().isEmpty();
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		// Other transfer types get no data; only text is offered.
		if (!TextTransfer.getInstance().isSupportedType(event.dataType)) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (Object o : ((IStructuredSelection) viewer.getSelection()).toList()) {
			// The separator goes between lines only, so the text has no trailing newline.
			if (sb.length() > 0) {
				sb.append("\n");
			}
			// Relies on RssBoard.toString giving the arrow-separated line that the drop side
			// parses.
			sb.append(((RssBoard) o).toString());
		}
		event.data = sb.toString();
	}
}
