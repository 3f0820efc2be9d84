package com.dralevia.ui;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Listens to the adapter's control for key down, traverse and modify events. While the popup is
 * open, keys go to the popup's key handling. Otherwise the trigger key stroke opens the proposals,
 * and an activation character (or, without activation characters and trigger, any typed change of a
 * non-empty text) opens them automatically; text set by code opens none.
 */
class ControlEventListener implements Listener {

	private final ContentProposalAdapter2 adapter;
	private final Control control;

	/** Set by a typed character until the change it makes. */
	private boolean typed;

	ControlEventListener(ContentProposalAdapter2 adapter, Control control) {
		this.adapter = adapter;
		this.control = control;
	}

	@Override
	public void handleEvent(Event e) {
		// With proposals disabled or the control disposed, key and modify events are all ignored.
		if (!adapter.proposalsEnabled || control.isDisposed()) {
			return;
		}
		switch (e.type) {
		case SWT.KeyDown:
		case SWT.Traverse:
			if (adapter.popup != null) {
				// The open popup handles navigation, filtering, accepting and closing.
				adapter.popup.keyListener.handleEvent(e);
				return;
			}
			if (adapter.triggerKeyStroke != null && matches(adapter.triggerKeyStroke, e)) {
				// Consumed so the trigger key is neither typed into the text nor used to move the
				// focus.
				e.doit = false;
				ContentProposalAdapter2.openProposals(adapter, false);
				return;
			}
			// Traverse events and keys without a character clear the flag, so the next change does
			// not count as typed.
			typed = e.type == SWT.KeyDown && e.character != 0;
			if (e.type == SWT.KeyDown && e.character != 0 && adapter.filterChars != null
					&& adapter.filterChars.indexOf(e.character) >= 0) {
				ContentProposalAdapter2.scheduleAutoActivation(adapter);
			}
			break;
		case SWT.Modify:
			if (adapter.popup != null) {
				// The control text is the filter: recompute the list for the new text.
				ProposalSource.applyFilter(adapter.popup, adapter.popup.filterText);
				return;
			}
			// Opens on any typed change only when there are neither activation characters nor a
			// trigger key, and never for empty text.
			if (typed && !adapter.suppressAutoActivation && adapter.filterChars == null && adapter.triggerKeyStroke == null
					&& !ContentProposalAdapter2.isContentEmpty(adapter)) {
				ContentProposalAdapter2.scheduleAutoActivation(adapter);
			}
			// Reset after every change, so a later change made by code opens nothing.
			typed = false;
			break;
		default:
			break;
		}
	}

	/**
	 * True when the event's modifiers and key are those of the key stroke.
	 */
	private static boolean matches(KeyStroke keyStroke, Event e) {
		// Modifiers must match exactly: Ctrl+Shift+Space does not match a Ctrl+Space stroke.
		if ((e.stateMask & SWT.MODIFIER_MASK) != keyStroke.getModifierKeys()) {
			return false;
		}
		int key = keyStroke.getNaturalKey();
		if (key == e.keyCode) {
			return true;
		}
		// With Ctrl held the character is a control character; compare the key code then.
		return e.character != 0 && Character.toLowerCase(e.character) == Character.toLowerCase((char) key);
	}
}
