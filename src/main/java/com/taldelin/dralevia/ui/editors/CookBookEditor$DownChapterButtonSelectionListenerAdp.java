/*
 * Moves the selected chapters one step down in the chapter table. It hands the viewer's structured
 * selection, the shared state holder and the viewer to CookbookActions.moveSelectionDown.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.actions.CookbookActions;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class CookBookEditor$DownChapterButtonSelectionListenerAdp extends SelectionAdapter {
	
	private CookBookEditor editor;

	public CookBookEditor$DownChapterButtonSelectionListenerAdp(CookBookEditor editor) {
		super();
		this.editor = editor;
	}

	public void widgetSelected(SelectionEvent arg0) {
		ISelection selection = editor.chapterViewer.getSelection();
		if (selection instanceof IStructuredSelection) {
			// An empty selection ends the handler silently, with no message to the user, unlike
			// the recipe buttons.
			if (((IStructuredSelection)selection).isEmpty()) return;
			CookbookActions.moveSelectionDown((IStructuredSelection)selection, editor.sharedStateHolder, editor.chapterViewer);
		}
	}
}
