package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Runs on mouse up in the chapter field and repeats the selection that focusGained made.
 */
final class BookFieldMouseUpListener implements Listener {

	BookFieldMouseUpListener(RecipeEditor parent) {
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
		// chapter field is auto selected
		if ((editor.busy) && (!editor.chapterNameText.getText().isEmpty())) {
			// Moving the caret to the end first and then selecting all restores the full selection
			// the click would otherwise replace.
			editor.chapterNameText.setSelection(editor.chapterNameText
					.getText().length());
			editor.chapterNameText.selectAll();
			// Cleared so only the first click after focus selects; later clicks place the caret
			// normally.
			editor.busy = false;
		}
	}
}
