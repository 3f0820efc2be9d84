package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class TitleFieldMouseUpListener implements Listener {

	TitleFieldMouseUpListener(RecipeEditor parent) {
		this.editor = parent;
	}

	private RecipeEditor editor;

	/**
	 * {@inheritDoc}
	 * <p>
	 * A hack to get around the fact that on focus gained, the selectAll()
	 * method did not get called properly when the mouse up event was handled.
	 * </p>
	 * 
	 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets
	 *      .Event)
	 */
	@Override
	public final void handleEvent(final Event event) {
		// book field is auto selected
		if ((editor.dirtyFlagC) && !(editor.bookText.getText().isEmpty())) {
			// Caret to the end, then select all, restoring the selection the click replaced.
			editor.bookText.setSelection(editor.bookText.getText().length());
			editor.bookText.selectAll();
			// Only the first click after focus re-selects.
			editor.dirtyFlagC = false;
		}
	}

}
