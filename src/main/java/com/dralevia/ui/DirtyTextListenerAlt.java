package com.dralevia.ui;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Listener used to mark the editor dirty when text is modified.
 */
class DirtyTextListenerAlt implements ModifyListener {

    private RecipeDoubleClickListener editor;

    DirtyTextListenerAlt(RecipeDoubleClickListener editor) {
        this.editor = editor;
    }

    /**
     * Same behavior as DirtyTextListener. Any text change marks the editor dirty.
     */
    public void modifyText(ModifyEvent e) {

        editor.dirty = true;
        editor.editor.dirtyStateChanged();
    }

}
