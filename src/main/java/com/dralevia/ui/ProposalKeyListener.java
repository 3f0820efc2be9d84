/*
 * Handles key and traverse events for the proposal popup, and ignores them while the popup is
 * inactive. Navigation keys move the list selection, Tab and Enter accept, and Escape closes.
 * Printable characters and Backspace update the popup's filter text and re-apply it. Traverse
 * events that carry a character are vetoed so the key arrives as a key event. Control-key
 * traverses are turned into no-op traversals so they reach the same handling.
 */
package com.dralevia.ui;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class ProposalKeyListener implements Listener {
	private ProposalSource owner;

	private ProposalKeyListener(ProposalSource source) {
		owner = source;
	}

	public final void handleEvent(Event event) {
		// Ignore events when the popup is not active.
		if (!owner.isActive()) {
			return;
		}
		char character = event.character;
		if (event.type == SWT.Traverse) {
			if (character != 0) {
				event.doit = false;
				return;
			}
			event.detail = SWT.TRAVERSE_NONE;
			event.doit = true;
		} else {
			// Plain key events reach the control only when the adapter's keysEnabled is set.
			event.doit = owner.adapter.keysEnabled;
		}

		if (character == 0) {
			// keyCode character represents a control character
			int selection = owner.list.getSelectionIndex();
			// Rows that fit, minus one for a partly visible row. A 200px list with 20px items
			// gives 9.
			int visibleRows = owner.list.getSize().y
					/ owner.list.getItemHeight() - 1; // -1
			// for
			// partially
			// visible
			// rows
			switch (event.keyCode) {
			// Up wraps from the first row to the last, and Down wraps from the last to the first.
			// Consuming KeyDown keeps the text cursor from moving.
			case SWT.ARROW_UP:
				selection--;
				if (selection < 0) {
					selection = owner.list.getItemCount() - 1;
				}
				if (event.type == SWT.KeyDown) {
					event.doit = false;
				}
				break;
			case SWT.ARROW_DOWN:
				selection++;
				if (selection > owner.list.getItemCount() - 1) {
					selection = 0;
				}
				if (event.type == SWT.KeyDown) {
					event.doit = false;
				}
				break;
			// Left and Right move the text cursor as key events only. The filter is re-applied
			// when the field is not empty.
			case SWT.ARROW_LEFT:
			case SWT.ARROW_RIGHT:
				if (event.type == SWT.Traverse) {
					event.doit = false;
				} else {
					event.doit = true;
					String contents = owner.adapter.getContentAdapter()
							.getControlContents(owner.adapter.getControl());
					if (contents.length() > 0) {
						ProposalSource.applyFilter(owner, owner.filterText);
					}
				}
				break;
			// Paging clamps at the ends. Selection 3 with 9 visible rows becomes 0 rather than -6.
			case SWT.PAGE_UP:
				selection -= visibleRows;
				if (selection < 0) {
					selection = 0;
				}
				if (event.type == SWT.KeyDown) {
					event.doit = false;
				}
				break;
			case SWT.PAGE_DOWN:
				selection += visibleRows;
				if (selection >= owner.list.getItemCount()) {
					selection = owner.list.getItemCount() - 1;
				}
				if (event.type == SWT.KeyDown) {
					event.doit = false;
				}
				break;
			case SWT.HOME:
				selection = 0;
				if (event.type == SWT.KeyDown) {
					event.doit = false;
				}
				break;
			case SWT.END:
				selection = owner.list.getItemCount() - 1;
				if (event.type == SWT.KeyDown) {
					event.doit = false;
				}
				break;
			// Any other control key closes the popup.
			default:
				// modifier and lock keys leave the popup open
				if (event.keyCode != SWT.CAPS_LOCK && event.keyCode != SWT.MOD1
						&& event.keyCode != SWT.MOD2 && event.keyCode != SWT.MOD3
						&& event.keyCode != SWT.MOD4) {
					owner.close();
				}
				return;
			}
			// A negative index, as END gives on an empty list, selects nothing.
			if (selection >= 0) {
				ProposalSource.selectIndex(owner, selection);
			}
			return;
		}

		switch (character) {
		// Tab accepts the selection and restores focus to the control, then refreshes proposals.
		// In a viewer, the control is hidden and the focused cell is edited again. Otherwise,
		// focus moves to the next tab stop.
		case SWT.TAB:
			event.doit = false;
			ProposalSource.acceptSelection(owner);
			owner.adapter.control.getShell().update();
			owner.adapter.control.setEnabled(true);
			owner.adapter.control.setVisible(true);
			owner.adapter.control.forceFocus();
			ContentProposalAdapter2.refreshProposals(owner.adapter, null);
			owner.adapter.control.getShell().update();
			if (owner.adapter.editableViewer != null) {
				owner.adapter.control.setVisible(false);
				ColumnViewer viewer = (ColumnViewer) owner.adapter.editableViewer;
				ViewerCell cell = viewer.getColumnViewerEditor().getFocusCell();
				viewer.editElement(cell.getElement(), cell.getColumnIndex());
			} else if (owner.adapter.editableViewer == null){
				owner.adapter.control.traverse(SWT.TRAVERSE_TAB_NEXT);
				// We are done.
			}
			return;
		// Enter accepts the selected proposal, or just closes the popup when none is selected.
		case SWT.CR:
		case SWT.LF:
			event.doit = false;
			IContentProposal proposal = owner.getSelectedProposal();
			if (proposal != null) {
				ProposalSource.acceptSelection(owner);
				return;
			}
			owner.close();
			return;
		case SWT.ESC: // ESC
			event.doit = false;
			owner.close();
			return;
		// In filter mode 1 there is no own filter text, and the list is re-filtered only if the
		// cursor can move back. Other modes strip the last filter character, and do nothing when
		// the filter is already empty.
		case SWT.BS: // back space
			if (owner.adapter.filterMode == 1) {
				// no own filter: refilter only if the cursor can move back
				int position = owner.adapter.getContentAdapter()
						.getCursorPosition(owner.adapter.getControl());
				if (position > 0) {
					break;
				}
				return;
			} else {
				if (owner.filterText.length() == 0) {
					return;
				}
				// strip the last character from the filter.
				owner.filterText = owner.filterText.substring(0, owner.filterText
						.length() - 1);
			}
			ProposalSource.applyFilter(owner, owner.filterText);
			return;
		// Undefined characters are ignored. With filter "ch" and "e" typed, mode 3 makes "che" and
		// mode 2 makes "e". Other modes keep "ch" but still re-filter.
		default:
			if (!Character.isDefined(character)) {
				return;
			}
			// update the filter text, and fall through to apply the
			// filter.
			if (owner.adapter.filterMode == 3) { // cumulative filter
				owner.filterText += character;
			} else {
				if (owner.adapter.filterMode == 2) { // single-character filter
					owner.filterText = String.valueOf(character);
				}
			}
			break; // filter the list
		}
		ProposalSource.applyFilter(owner, owner.filterText);
		return;
	}

	/* package */ProposalKeyListener(ProposalSource source, byte marker) {
		// The marker byte is ignored, and this constructor only delegates to the private one.
		this(source);
	}
}
