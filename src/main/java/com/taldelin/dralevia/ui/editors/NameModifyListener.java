/*
 * On each edit of the category name field, stores the trimmed text in the editor's pendingName; it
 * neither marks the editor dirty nor saves.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Listener for category name text field edits
 */
class NameModifyListener implements ModifyListener {
    private CategoryEditor editor;

    NameModifyListener(CategoryEditor editor) {
        this.editor = editor;
    }

    @Override
    public void modifyText(ModifyEvent modifyEvent) {
        editor.pendingName = editor.nameText.getText().trim();
    }
}
