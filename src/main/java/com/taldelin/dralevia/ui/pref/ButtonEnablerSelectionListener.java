/*
 * Keeps an array of buttons enabled exactly while the given table viewer has a non-empty
 * selection. On each selection change it sets every button to the same state.
 */
package com.taldelin.dralevia.ui.pref;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Button;

/**
 * Enables the buttons of a feed list while a feed is selected in it.
 */
class ButtonEnablerSelectionListener implements ISelectionChangedListener {
	@SuppressWarnings("unused")
	private final DraleviaRecipeFeedPreferencePage page;
	private final TableViewer viewer;
	private final Button[] buttons;

	ButtonEnablerSelectionListener(DraleviaRecipeFeedPreferencePage page, TableViewer viewer, Button[] buttons) {
		this.page = page;
		this.viewer = viewer;
		this.buttons = buttons;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// Reads the watched viewer's current selection rather than the event's, so the buttons
		// follow that viewer.
		boolean selected = !viewer.getSelection().isEmpty();
		for (Button b : buttons) {
			// A disposed button is skipped, because setEnabled on a disposed SWT widget throws, as
			// can happen while the page is closing.
			if (!b.isDisposed()) {
				b.setEnabled(selected);
			}
		}
	}
}
