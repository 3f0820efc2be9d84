package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.ui.IEditorPart;

/**
 * Listener that marks the editor dirty when any text field is modified.
 */
class DirtyTextListener implements ModifyListener {
    private CookBookEditor editor;
    
    DirtyTextListener(CookBookEditor editor) {
        this.editor = editor;
    }

    @Override
    public void modifyText(ModifyEvent modifyEvent) {
        // Every modification marks the editor dirty. The flag is set before the event fires, so
        // listeners read true.
        editor.dirty = true;
        editor.firePropertyChange(IEditorPart.PROP_DIRTY);
    }
}
