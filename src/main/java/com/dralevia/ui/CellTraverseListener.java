/*
 * Commits a cell editor's text when Tab or Return is pressed, writing it to the target for the
 * focused cell's element while the provider's notifyChanges flag is off. With a proposal adapter,
 * the selected proposal of an open popup replaces the typed text first; with no popup, the
 * provider's reEditSameCell or jumpToColumn flags decide whether editing reopens on the same cell
 * or on another column. Without an adapter, Tab and Shift+Tab from columns 2 and 4 move editing to
 * the neighbouring column.
 */
package com.dralevia.ui;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Text;

class CellTraverseListener implements TraverseListener {
	
	private ColumnEditorProvider provider;
	private final ColumnViewer viewer;	
	private final ColumnEditorProvider target;
	private final int column;

	CellTraverseListener(ColumnEditorProvider provider, ColumnViewer viewer, ColumnEditorProvider target, int column) {
		this.provider = provider;
		this.viewer = viewer;
		this.target = target;
		this.column = column;
	}

	public void keyTraversed(TraverseEvent event) {
		if (event.character == '\t' || event.character == '\r') {
			Text txt = (Text) event.getSource();
			if (provider.proposalAdapter != null) {
				ProposalSource source = (ProposalSource) provider.proposalAdapter
						.getProposalPopup();
				if (source == null) {
					ViewerCell focusCell = viewer.getColumnViewerEditor().getFocusCell();
					// notifyChanges is false only around the write and is set back to true before
					// any early return on this path.
					provider.notifyChanges = false;
					target.setValue(focusCell.getElement(),txt.getText());
					provider.notifyChanges = true;

					if (provider.reEditSameCell) {
						// Cancelling the traversal keeps focus from moving to the next control;
						// focus is forced back to the table and the same cell is opened again.
						event.doit = false;
						// regain focus
						provider.tableViewer.getControl().forceFocus();
						viewer.editElement(focusCell.getElement(), focusCell.getColumnIndex());
						return;
					} else if (provider.jumpToColumn) {
						event.doit = false;
						// regain focus
						provider.tableViewer.getControl().forceFocus();
						viewer.editElement(focusCell.getElement(), provider.jumpColumnIndex);						
						provider.setEditTriggered(false);
						return;
					}
					return;
				}

				IContentProposal isSelected = source.getSelectedProposal();
				// With the popup open but no proposal selected, nothing is written and the key
				// keeps its normal traversal.
				if (isSelected == null) {
					return;
				}
				txt.setText(isSelected.getContent());
				ViewerCell focusCell = viewer.getColumnViewerEditor().getFocusCell();
				provider.notifyChanges = false;
				target.setValue(focusCell.getElement(),txt.getText());
			} else {
				ViewerCell focusCell = viewer.getColumnViewerEditor().getFocusCell();
				provider.notifyChanges = false;
				target.setValue(focusCell.getElement(),txt.getText());
				// regain focus
				provider.tableViewer.getControl().forceFocus();
				// Only columns 2 and 4 step sideways: Tab moves to the next column and Shift+Tab to
				// the previous one.
				if (column == 2 || column == 4) {
					// Only tab-next and tab-previous traversals move between columns; a Return in
					// column 2 or 4 just commits the text.
					if (event.detail == SWT.TRAVERSE_TAB_NEXT) {
						viewer.editElement(focusCell.getElement(), column + 1);
						provider.setEditTriggered(false);
						event.doit = false;
					} else if (event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
						viewer.editElement(focusCell.getElement(), column - 1);
						event.doit = false;
						provider.setEditTriggered(false);
					}
				}
			}
			// Reached after both the proposal write and the plain write, restoring the flag that
			// each of them turned off.
			provider.notifyChanges = true;
		}
	}
	
}
