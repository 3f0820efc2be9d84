/*
 * Handles key and traverse events for an active proposal popup. Navigation keys move the table
 * selection, Enter and Tab apply the current proposal, and Escape and other keys close the popup.
 * Typed characters and Backspace edit typedText according to the filter mode, and then the
 * proposals are refreshed.
 */
package com.dralevia.ui;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class ProposalKeyListener2 implements Listener
{
	private ProposalPopupController adapter;

	private ProposalKeyListener2(ProposalPopupController controller)
	{
		super();
		this.adapter = controller;
	}

	public final void handleEvent(Event event)
	{
		if (!adapter.isActive())
		{
			return;
		}

		char character = event.character;

		if (event.type == SWT.Traverse)
		{
			// A traverse that carries a character is swallowed; one without a character keeps the
			// key but stops focus from moving.
			if (character != SWT.TRAVERSE_NONE)
			{
				event.doit = false;
				return;
			}
			event.detail = SWT.TRAVERSE_NONE;
			// ensure that backspace and others is not swallowed in
			// the case where the text widget is not editable
			event.doit = true;
		}
		else
		{
			// Plain key events reach the control only when the panel passes keys through.
			event.doit = adapter.panel.passThrough;
		}

		if (character == 0)
		{
			int index = adapter.table.getSelectionIndex();
			// The number of rows that fit, minus one: a 200-pixel table with 20-pixel rows pages
			// by 9.
			int pageSize = adapter.table.getSize().y / adapter.table.getItemHeight() - 1;

			switch (event.keyCode)
			{
			case SWT.PAGE_UP:
				index = index - pageSize;
				// Page keys clamp at the ends, while the arrow keys below wrap around.
				if (index < 0)
					index = 0;
				// Only the KeyDown is stopped, so the control does not also handle the key.
				if (event.type == SWT.KeyDown)
					event.doit = false;
				break;
			case SWT.PAGE_DOWN:
				index = index + pageSize;
				if (index >= adapter.table.getItemCount())
					index = adapter.table.getItemCount() - 1;
				if (event.type == SWT.KeyDown)
					event.doit = false;
				break;
			case SWT.ARROW_DOWN:
				index++;
				if (index > adapter.table.getItemCount() - 1)
					index = 0;
				if (event.type == SWT.KeyDown)
					event.doit = false;
				break;
			case SWT.ARROW_UP:
				index--;
				if (index < 0)
					index = adapter.table.getItemCount() - 1;
				if (event.type == SWT.KeyDown)
					event.doit = false;
				break;
			case SWT.HOME:
				index = 0;
				if (event.type == SWT.KeyDown)
					event.doit = false;
				break;
			case SWT.END:
				index = adapter.table.getItemCount() - 1;
				if (event.type == SWT.KeyDown)
					event.doit = false;
				break;
			case SWT.ARROW_RIGHT:
			case SWT.ARROW_LEFT:
				if (event.type == SWT.Traverse)
				{
					event.doit = false;
				}
				else
				{
					event.doit = true;
					String contents = adapter.panel.getControlContentAdapter().getControlContents(adapter.panel.getControl());
					if (contents.length() > 0)
					{
						ProposalPopupController.refreshProposals(adapter, adapter.typedText);
					}
				}
				break;
			default:
				// Modifier keys keep the popup open.
				if (event.keyCode != SWT.CAPS_LOCK && event.keyCode != SWT.MOD1 && event.keyCode != SWT.MOD2
						&& event.keyCode != SWT.MOD3 && event.keyCode != SWT.MOD4)
				{
					adapter.close();
				}
				return;
			}
			// An empty table gives -1 for End or Up, and then no row is selected.
			if (index >= 0)
			{
				ProposalPopupController.selectRow(adapter, index);
			}
			return;
		}

		switch (character)
		{
		case SWT.BS:
			// In filter modes, Backspace trims typedText and does nothing once typedText is empty;
			// without a filter it is ignored at the start of the text.
			if (adapter.panel.filterMode != ProposalTablePanel.FILTER_NONE)
			{
				if (adapter.typedText.length() == 0)
				{
					return;
				}
				adapter.typedText = adapter.typedText.substring(0, adapter.typedText.length() - 1);
			}
			else
			{
				int cursorPosition = adapter.panel.getControlContentAdapter().getCursorPosition(adapter.panel.getControl());
				if (cursorPosition <= 0)
				{
					return;
				}
			}

			break;
		case SWT.CR:
		case SWT.LF:
			event.doit = false;
			IContentProposal proposal;
			// Enter applies the current proposal, or closes the popup when there is none.
			if ((proposal = adapter.currentProposal()) != null)
			{
				adapter.applyProposal();
			}
			else
			{
				adapter.close();
			}
			return;
		case SWT.ESC:
			event.doit = false;
			adapter.close();
			return;
		case SWT.TAB:
			event.doit = false;
			adapter.applyProposal();
			// Tab also clears the panel filter and repaints the shell at once.
			ProposalTablePanel.setFilter(adapter.panel, null);
			adapter.panel.control.getShell().update();
			return;
		default:
			if (Character.isDefined(character))
			{
				// Cumulative mode appends each character, while character mode keeps only the last
				// one, so typing 'a' then 'b' gives "ab" or "b". Without a filter typedText is
				// unchanged, but the list still refreshes.
				if (adapter.panel.filterMode == ProposalTablePanel.FILTER_CUMULATIVE)
				{
					adapter.typedText = adapter.typedText + String.valueOf(character);
				}
				else if (adapter.panel.filterMode == ProposalTablePanel.FILTER_CHARACTER)
				{
					adapter.typedText = String.valueOf(character);
				}
			}
			else
			{
				return;
			}
		}
		ProposalPopupController.refreshProposals(adapter, adapter.typedText);
	}

	ProposalKeyListener2(ProposalPopupController controller, byte marker)
	{
		this(controller);
	}
}
