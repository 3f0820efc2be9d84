package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;

/**
 * An action of the RecipeEditor which copies text to the system clipboard.
 */
class CopyTextAction extends Action {

	/**
	 * Copies the editor's searchField object as text, not the current selection.
	 */
	CopyTextAction(RecipeEditor parent) {
		this.editor = parent;
	}

	private RecipeEditor editor;

	/**
	 * {@inheritDoc}
	 * <p>
	 * The content of the search field is used.
	 * </p>
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		// get the clip board
		final Clipboard clipboard =
				new Clipboard(editor.getSite().getShell().getDisplay());

		// get the text transfer
		final TextTransfer textTransfer = TextTransfer.getInstance();

		// copy the selected text
		clipboard.setContents(new Object[] { editor.searchField },
				new Transfer[] { textTransfer });
	}
}
