package com.taldelin.dralevia.ui.editors;

import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.support2.EditorManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class CategoryEditor$CancelButtonSelectionListenerAdp extends SelectionAdapter {
	private CategoryEditor editor;

	public CategoryEditor$CancelButtonSelectionListenerAdp(CategoryEditor editor) {
		this.editor = editor;
	}

	public void widgetSelected(SelectionEvent e) {
		if (editor.dirty) {
			// Sets editor status to 257 before prompting.
			editor.setStatus(257);
			int result = NotificationService.getInstance().askSaveChanges(
					EditorManager.saveCategoryTitle, 
					editor.getEditorInput().getName(),
					editor.categoryImage );

			// 0 saves, 1 discards, 2 cancels; any other result keeps the editor open.
			switch (result) {
			case 0: // save
				editor.saveCategory();

				// A save that leaves the editor dirty counts as failed, so the editor stays open.
				if (editor.dirty == true) {
					// still dirty, keep the editor open
					return;
				}
				editor.closeEditor();
				return;
			case 2: // cancel
				return;
			case 1: // ignore changes
				// fallthrough - close the editor
				break;
			default:
				return;
			}
		}

		editor.closeEditor();
	}
}
