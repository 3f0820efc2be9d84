/*
 * Drives the content proposal popup of a DetailsPanel from raw SWT events, reading and setting the
 * panel's contentDirty, closeRequested and skipNextActivation flags. When a popup is open, key and
 * traverse events go to its own listener. Otherwise a key either triggers the popup, filters it,
 * or marks the content as changed. A later Modify event uses contentDirty to close or refilter the
 * popup. Focus events open the popup or, when none exists, send a synthetic Selection event to the
 * control. Nothing happens while the panel is disabled.
 */
package com.dralevia.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Listens to key, focus and modify events on the control and handles them appropriately.
 */
class ContentProposalKeyListener implements Listener {

	private DetailsPanel proposalAdapter;
	private final Control control;

	ContentProposalKeyListener(DetailsPanel proposalAdapter,
			Control control) {

		this.proposalAdapter = proposalAdapter;
		this.control = control;
	}

	@Override
	public void handleEvent(Event event) {
		if (!proposalAdapter.enabled) {
			return;
		}
		boolean noProposalPopup = proposalAdapter.proposalPopup == null;
		switch (event.type) {
			case SWT.KeyDown:
			case SWT.Traverse:
				if (!noProposalPopup) {
					proposalAdapter.proposalPopup.getTargetControlListener().handleEvent(event);
					if (proposalAdapter.autoActivate && event.character != 0) {
						// Assume content has been modified
						proposalAdapter.contentDirty = true;
					}
				}
				else if (event.type == SWT.Traverse) {
					// Without a popup, traversal keys such as Tab are left alone so focus moves
					// normally.
					return;
				}
				else {
					// Because && binds tighter than ||, the stroke matches in either of two cases.
					// It has no modifiers and its natural key equals the typed character, or its
					// natural key equals keyCode and every modifier it needs is held. Extra
					// modifiers are allowed: Ctrl+Shift+Space still matches a Ctrl+Space trigger,
					// since (CTRL & (CTRL|SHIFT)) == CTRL.
					if (proposalAdapter.triggerKeyStroke != null &&
							(proposalAdapter.triggerKeyStroke.getModifierKeys() == 0 &&
									proposalAdapter.triggerKeyStroke.getNaturalKey() == event.character ||
							proposalAdapter.triggerKeyStroke.getNaturalKey() == event.keyCode &&
							(proposalAdapter.triggerKeyStroke.getModifierKeys() & event.stateMask) == proposalAdapter.triggerKeyStroke
									.getModifierKeys())) {
						// Cancelling the event keeps the trigger key from being inserted into the
						// control.
						event.doit = false;
						proposalAdapter.toggleProposal(false, false);
					}
					else if (event.character != 0) {
						if (proposalAdapter.acceptedChars != null) {
							if (proposalAdapter.acceptedChars.indexOf(event.character) >= 0) {
								proposalAdapter.filterProposals();
							}
							else {
								proposalAdapter.closeRequested = true;
								proposalAdapter.contentDirty = true;
							}
						}
						else if (proposalAdapter.triggerKeyStroke == null) {
							// no specified trigger or accepted chars
							// simply accept the key stroke
							proposalAdapter.contentDirty = true;
						}
					}
					else {
						// Keys that produce no character, such as the arrow keys, request a close.
						proposalAdapter.closeRequested = true;
					}
				}
				break;
			case SWT.FocusIn:
				if (noProposalPopup) {
					if (proposalAdapter.skipNextActivation) {
						proposalAdapter.skipNextActivation = false;
					}
					else {
						proposalAdapter.openProposalPopup(true);
					}
				}
				else {
					proposalAdapter.proposalPopup.open();
				}
				break;
			case SWT.FocusOut:
				if (noProposalPopup) {
					Event fakePopupEvent = new Event();
					fakePopupEvent.widget = control;
					control.notifyListeners(SWT.Selection, fakePopupEvent);
				}
				break;
			case SWT.Modify:
				if (proposalAdapter.isActive() && proposalAdapter.contentDirty) {
					// The flag is cleared first so that each keystroke is acted on at most once.
					proposalAdapter.contentDirty = false;
					if (proposalAdapter.isPopupVisible()) {
						proposalAdapter.closeProposalPopup();
					}
					else {
						if (proposalAdapter.acceptedChars == null) {
							proposalAdapter.filterProposals();
						}
						else if (!proposalAdapter.hasMatches()) {
							// no matching proposals left
							proposalAdapter.closeProposalPopup();
						}
					}
				}
				break;
		}
	}
}
