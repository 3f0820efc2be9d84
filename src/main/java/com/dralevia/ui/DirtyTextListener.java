package com.dralevia.ui;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Listener used to mark the editor dirty when text is modified.
 */
class DirtyTextListener implements ModifyListener {

    private RecipeDoubleClickListener editor;

    DirtyTextListener(RecipeDoubleClickListener editor) {
        this.editor = editor;
    }

    /**
     * Every modification marks the editor dirty and reports the new dirty state to the owning
     * editor.
     */
    public void modifyText(ModifyEvent e) {
        editor.dirty = true;
        editor.editor.dirtyStateChanged();
    }

}
