/*
 * Starts a new recipe in the chapter selected in the chapter table by passing that Folder to
 * sharedStateHolder.openEditor. With no chapter selected, it shows an informational message
 * instead.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Folder;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class CookBookEditor$NewRecipeButtonSelectionListenerAdp extends SelectionAdapter {
	
	private CookBookEditor editor;

	public CookBookEditor$NewRecipeButtonSelectionListenerAdp(CookBookEditor editor) {
		super();
		this.editor = editor;
	}

	public void widgetSelected(SelectionEvent arg0) {
		StructuredSelection selection = (StructuredSelection) editor.chapterViewer.getSelection();
		if (selection.isEmpty()) {
			NotificationService.getInstance().showInfo(AppMessages.getMessage(AppMessages.getMessage("wait")), //$NON-NLS-1$
					AppMessages.getMessage("select.chapter.create.recipe"), editor.editorImage); //$NON-NLS-1$
			return;
		}
		// Only the first selected element is used, and it must be a Folder or the cast throws
		// ClassCastException.
		Folder chapter = (Folder) selection.getFirstElement();
		editor.sharedStateHolder.openEditor(chapter);
	}
}
