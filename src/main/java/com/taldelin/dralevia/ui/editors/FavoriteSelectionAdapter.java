package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Handles a change in ranking for the current recipe by setting the rank
 * according to which star button was pushed.
 */
class FavoriteSelectionAdapter extends SelectionAdapter {

	/**
	 * The "fav" data on each button names its star from "one" to "six".
	 */
	FavoriteSelectionAdapter(RecipeEditor parent) {
		this.editor = parent;
	}

	private RecipeEditor editor;

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected
	 *      (org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(final SelectionEvent e) {

		Button source = (Button) e.getSource();

		// star represents rank
		String star = source.getData("fav").toString();

		// check if this was previously selected, if it was set it 0 if checked
		if (star.equalsIgnoreCase("one")) {
			if (editor.rank != 1) {
				editor.rank = 1;
			} else {
				editor.rank = 0;
			}
		} else if (star.equalsIgnoreCase("two")) {
			if (editor.rank != 2) {
				editor.rank = 2;
			} else {
				editor.rank = 0;
			}
		} else if (star.equalsIgnoreCase("three")) {
			if (editor.rank != 3) {
				editor.rank = 3;
			} else {
				editor.rank = 0;
			}
		} else if (star.equalsIgnoreCase("four")) {
			if (editor.rank != 4) {
				editor.rank = 4;
			} else {
				editor.rank = 0;
			}
		} else if (star.equalsIgnoreCase("five")) {
			if (editor.rank != 5) {
				editor.rank = 5;
			} else {
				editor.rank = 0;
			}
		} else if (star.equalsIgnoreCase("six")
				&& (editor.rank != 6)) {
			editor.rank = 6;
		} else {
			editor.rank = 0;
		}

		// update ranking in the user interface
		editor.updateRanking();

		// mark editor as dirty and notify listeners
		editor.dirty = true;
		editor.markDirty();
	}
}
