/*
 * Copies the kitchen editor's textState string to the system clipboard as plain text whenever the
 * action runs.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;

class KitchenCopyAction extends Action
{
	private KitchenViewRecipeEditor editor;

	public KitchenCopyAction(KitchenViewRecipeEditor editor)
	{
		super();
		this.editor = editor;
	}

	@Override
	public void run()
	{
		// get the Clipboard using the current display
		Clipboard clipboard = new Clipboard(editor.getSite().getShell().getDisplay());

		TextTransfer textTransfer = TextTransfer.getInstance();

		// The two arrays are parallel: the single text value is paired with TextTransfer as its
		// format. A new Clipboard is created on each run.
		clipboard.setContents(new Object[] { editor.textState }, new Transfer[] { textTransfer });
	}

}
