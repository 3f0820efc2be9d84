/*
 * Handles the editor's cancel button. With unsaved changes it asks whether to save, discard or
 * keep editing, and it closes through cancelPressed only after the changes are saved or discarded.
 */
package com.taldelin.dralevia.ui.editors;

import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.support2.EditorManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.ui.IEditorPart;

public class CookBookEditor$CancelButtonSelectionListenerAdp extends SelectionAdapter {
	
	private CookBookEditor editor;

	public CookBookEditor$CancelButtonSelectionListenerAdp(CookBookEditor editor) {
		super();
		this.editor = editor;
	}

	public void widgetSelected(SelectionEvent arg0) {
		if (editor.dirty) {
			editor.setActivePart(IEditorPart.PROP_DIRTY);
			int returnCode = NotificationService.getInstance().askSaveChanges(EditorManager.saveCookBookTitle, editor.getEditorInput().getName(), editor.editorImage);
			// 0 = save, 1 = discard, 2 = cancel
			if (returnCode == 1) {
				editor.cancelPressed();	
			} else if (returnCode == 0) {
				editor.saveCookBook();
				// If the editor is still dirty after saveCookBook, it stays open so that nothing
				// unsaved is lost.
				if (editor.dirty) return;
				else editor.cancelPressed();
			} else if (returnCode == 2) {
				return;
			}
		} else editor.cancelPressed();
	}
}
