package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Focus handler for the cook time field.
 */
final class SearchFieldFocusAdapter extends FocusAdapter {

	SearchFieldFocusAdapter(RecipeEditor parent) {
		this.editor = parent;
	}

	private RecipeEditor editor;

	/**
	 * {@inheritDoc}
	 * <p>
	 * Selects the cook time text and erases any placeholder text.
	 * </p>
	 * 
	 * @see org.eclipse.swt.events.FocusAdapter#focusGained(org.eclipse.swt.events
	 *      .FocusEvent)
	 */
	@Override
	public final void focusGained(final FocusEvent e) {
		editor.cookTimeText.selectAll();
		// Clearing the message removes the placeholder hint while the field has focus.
		editor.cookTimeText.setMessage("");
	}
}
