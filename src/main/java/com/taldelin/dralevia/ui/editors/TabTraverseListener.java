package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

/**
 * Overrides tab order in one field: forward goes to the servings button, backward to the title
 * control.
 */
final class TabTraverseListener implements TraverseListener {

	TabTraverseListener(RecipeEditor parent) {
		this.editor = parent;
	}

	private RecipeEditor editor;

	/**
	 * {@inheritDoc}
	 * <p>
	 * Tabbing forward forces the focus on the servings button, tabbing
	 * backward forces it on the title field.
	 * </p>
	 * 
	 * @see org.eclipse.swt.events.TraverseListener#keyTraversed(org.eclipse.swt
	 *      .events.TraverseEvent)
	 */
	@Override
	public final void keyTraversed(final TraverseEvent e) {
		if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
			editor.servingsButton.forceFocus();
			// doit is set false so SWT does not also move focus by its normal tab order.
			e.doit = false;
		} else if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
			e.doit = false;
			editor.titleField.getControl().forceFocus();
		}
	}

}
