package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

/**
 * Pairs with TitleFieldMouseUpListener through dirtyFlagC so the book text stays selected after
 * the focusing click.
 */
final class TitleFieldFocusListener implements FocusListener {

	TitleFieldFocusListener(RecipeEditor parent) {
		this.editor = parent;
	}

	private RecipeEditor editor;

	/**
	 * {@inheritDoc}
	 * <p>
	 * Toggles the dirtyFlagC which is used as part of a hack to get the book
	 * field's auto-selection to work on focus gain instead of on the click up
	 * of the {@link MouseEvent}
	 * </p>
	 * 
	 * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events
	 *      .FocusEvent)
	 */
	@Override
	public final void focusLost(final FocusEvent e) {
		// Losing focus disarms the mouse-up re-selection.
		editor.dirtyFlagC = false;

	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Sets the available content proposals in the combo box to be the list of
	 * cookbooks (see {@link RecipeEditor#filterCookBooks(String, boolean)}).
	 * </p>
	 * 
	 * @see org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.
	 *      events.FocusEvent)
	 */
	@Override
	public final void focusGained(final FocusEvent e) {
		final String[] bookList =
				editor.filterCookBooks(editor.bookText.getText(),
						true);
		// Proposals are the cookbooks matching the current book text, shown under the book field.
		editor.setContentProposals(bookList, editor.bookContentAssist,
				editor.bookText, editor.chapterNameText, null, false);

		// select book text
		editor.bookText.selectAll();
		// Armed after selectAll so the next mouse up re-selects the book text.
		editor.dirtyFlagC = true;
	}
}
