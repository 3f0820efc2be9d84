package com.taldelin.dralevia.ui.pref;

import com.taldelin.dralevia.pinterest.rss.RssBoard;
import com.taldelin.dralevia.ui.messages.AppMessages;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Moves the selected feed one row down in the live feed table.
 */
public class DraleviaRecipeFeedPreferencePage$DownButtonSelectionListenerAdp extends SelectionAdapter {

	private DraleviaRecipeFeedPreferencePage page;

	public DraleviaRecipeFeedPreferencePage$DownButtonSelectionListenerAdp(DraleviaRecipeFeedPreferencePage page) {
		this.page = page;
	}

	/**
	 * Swaps the display order of the selected feed with the one below it;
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
			// The table shows the input list in display-order sequence, so the list index and the
			// row index agree; indexOf returns -1 for an item not in the list, which is also
			// caught by the lock test.
			int index = boards.indexOf(((IStructuredSelection) selection).getFirstElement());
			if (index < 6) {
				DraleviaRecipeFeedPreferencePage.showFeedLocked(AppMessages.getMessage("feed.locked.msg"));
				return;
			}
			RssBoard board = (RssBoard) ((IStructuredSelection) selection).getFirstElement();
			// The last table row holds the highest display order; a selected feed with that order
			// has nothing below it to swap with.
			RssBoard bottomBoard = (RssBoard) page.liveFeedViewer.getElementAt(page.liveFeedViewer.getTable().getItemCount() - 1);
			if (board.getDisplayOrder() == bottomBoard.getDisplayOrder()) {
				//Reached bottom of list.
				return;
			}
			int origDisplayOrder = board.getDisplayOrder();
			// A feed whose next slot is still inside the first six (orders 0 to 5) cannot move, so
			// the locked rows stay fixed.
			if (origDisplayOrder + 1 < 6) {
				DraleviaRecipeFeedPreferencePage.showFeedLocked(AppMessages.getMessage("feed.locked.msg"));
				return;
			}
			// Display order doubles as the row index here, so the row below is the one at order
			// plus one, for example order 7 swaps with the row at 7 and takes order 8.
			RssBoard swapBoard = (RssBoard) page.liveFeedViewer.getElementAt(origDisplayOrder + 1);
			board.setDisplayOrder(swapBoard.getDisplayOrder());
			swapBoard.setDisplayOrder(origDisplayOrder);

			//selection does not stay on row when refresh; select swap row instead
			int selectIndex = page.liveFeedViewer.getTable().getSelectionIndex();

			page.liveFeedViewer.refresh();

			// The refresh re-sorts rows and moves the feed one row down, so the selection follows
			// it to the next index.
			DraleviaRecipeFeedPreferencePage.selectRow(page, selectIndex + 1, page.liveFeedViewer);

			// Marks the page dirty so the new order is saved when the page is applied.
			DraleviaRecipeFeedPreferencePage.setFeedsChanged(page, true);

		}

	}

}
