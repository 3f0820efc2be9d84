package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

/**
 * Pairs with BookFieldMouseUpListener through the editor's busy flag, so the chapter text stays
 * selected after the mouse up that gave focus.
 */
final class BookFieldFocusListener implements FocusListener {

	BookFieldFocusListener(RecipeEditor parent) {
		this.editor = parent;
	}

	private RecipeEditor editor;

	/**
	 * {@inheritDoc}
	 * <p>
	 * Toggles the dirtyFlag which is used as part of a hack to get the book
	 * field's auto-selection to work on focus gain instead of on the click up
	 * of the {@link MouseEvent}
	 * </p>
	 * 
	 * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events
	 *      .FocusEvent)
	 */
	@Override
	public final void focusLost(final FocusEvent e) {
		// Arms the mouse-up handler so the next click re-selects the chapter text.
		editor.busy = true;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * If the book field is empty, an empty proposal list is shown and the
	 * chapter field is cleared. Otherwise, the chapters of the entered book
	 * will be filtered and used as the proposals.
	 * </p>
	 * 
	 * @see org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.
	 *      events.FocusEvent)
	 */
	@Override
	public final void focusGained(final FocusEvent e) {
		// An empty book has no chapters to offer, so the popup opens with nothing and any stale
		// chapter is cleared.
		if (editor.bookText.getText().isEmpty()) {
			final String[] bookList = new String[0];
			editor.setContentProposals(bookList, editor.bookSuggestions,
					editor.chapterNameText, editor.titleField.getControl(),
					editor.bookText, false);
			editor.bookSuggestions.getProposalPopup().open();
			editor.chapterNameText.setText("");
		} else {
			final String[] bookList =
					editor.filterChapters(editor.bookText.getText(), true,
							editor.chapterNameText.getText());
			editor.setContentProposals(bookList, editor.bookSuggestions,
					editor.chapterNameText, editor.titleField.getControl(),
					editor.bookText, false);

			// select chapter text
			editor.chapterNameText.selectAll();
			// Set after selectAll so the following mouse up re-applies the selection instead of
			// leaving a caret.
			editor.busy = true;
		}
	}
}
