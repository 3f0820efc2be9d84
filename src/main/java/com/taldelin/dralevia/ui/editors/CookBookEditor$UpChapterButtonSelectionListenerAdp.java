/*
 * Moves the selected chapters one step up in the chapter table. It passes the viewer's structured
 * selection, the shared state holder and the viewer to CookbookActions.moveSelectionUp.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.actions.CookbookActions;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class CookBookEditor$UpChapterButtonSelectionListenerAdp extends SelectionAdapter {
	
	private CookBookEditor editor;

	public CookBookEditor$UpChapterButtonSelectionListenerAdp(CookBookEditor editor) {
		super();
		this.editor = editor;
	}

	public void widgetSelected(SelectionEvent arg0) {
		// get the selection
		ISelection selection = editor.chapterViewer.getSelection();
		if (selection instanceof IStructuredSelection) {
			// An empty selection returns at once without telling the user, while the recipe
			// buttons show a message in the same case.
			if (((IStructuredSelection)selection).isEmpty()) return;
			CookbookActions.moveSelectionUp((IStructuredSelection)selection, editor.sharedStateHolder,
					editor.chapterViewer);
		}
	}
}
