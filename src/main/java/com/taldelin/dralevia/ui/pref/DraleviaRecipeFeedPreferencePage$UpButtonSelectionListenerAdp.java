package com.taldelin.dralevia.ui.pref;

import com.taldelin.dralevia.pinterest.rss.RssBoard;
import com.taldelin.dralevia.ui.messages.AppMessages;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Moves the selected feed one row up in the live feed table.
 */
public class DraleviaRecipeFeedPreferencePage$UpButtonSelectionListenerAdp extends SelectionAdapter {

	private DraleviaRecipeFeedPreferencePage page;

	public DraleviaRecipeFeedPreferencePage$UpButtonSelectionListenerAdp(DraleviaRecipeFeedPreferencePage page) {
		this.page = page;
	}

	/**
	 * Swaps the display order of the selected feed with the one above it;
	 * the first six feeds are locked.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		ISelection selection = page.liveFeedViewer.getSelection();
		if (selection instanceof IStructuredSelection) {
			if (((IStructuredSelection) selection).isEmpty()) {
				return;
			}
			@SuppressWarnings("unchecked")
			List<RssBoard> boards = (List<RssBoard>) page.liveFeedViewer.getInput();
			int index = boards.indexOf(((IStructuredSelection) selection).getFirstElement());
			if (index < 6) {
				DraleviaRecipeFeedPreferencePage.showFeedLocked(AppMessages.getMessage("feed.locked.msg"));
				return;
			}
			RssBoard board = (RssBoard) ((IStructuredSelection) selection).getFirstElement();
			// Row 0 holds the lowest display order; a selected feed with that order has nothing
			// above it.
			RssBoard topBoard = (RssBoard) page.liveFeedViewer.getElementAt(0);
			if (board.getDisplayOrder() == topBoard.getDisplayOrder()) {
				//Reached top of list.
				return;
			}
			int origDisplayOrder = board.getDisplayOrder();
			// Moving into orders 0 to 5 would push one of the six locked feeds down, so this is
			// refused with the move-specific message.
			if (origDisplayOrder - 1 < 6) {
				DraleviaRecipeFeedPreferencePage.showFeedLocked(AppMessages.getMessage("feed.locked.move.msg"));
				return;
			}
			// Display order doubles as the row index, so order 9 swaps with the row at 8: the
			// selected feed takes 8 and that feed takes 9.
			RssBoard swapBoard = (RssBoard) page.liveFeedViewer.getElementAt(origDisplayOrder - 1);
			board.setDisplayOrder(origDisplayOrder - 1);
			swapBoard.setDisplayOrder(origDisplayOrder);

			//selection does not stay on row when refresh; select swap row instead
			int selectIndex = page.liveFeedViewer.getTable().getSelectionIndex();

			page.liveFeedViewer.refresh();

			// After the refresh the feed sits one row higher, so the selection moves to the
			// previous index.
			DraleviaRecipeFeedPreferencePage.selectRow(page, selectIndex - 1, page.liveFeedViewer);

			// Marks the page dirty so the new order is saved when the page is applied.
			DraleviaRecipeFeedPreferencePage.setFeedsChanged(page, true);

		}

	}

}
