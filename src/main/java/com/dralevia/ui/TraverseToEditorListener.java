package com.dralevia.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

/**
 * Listener used to move focus to the editor's focus target on TAB keypress.
 */
class TraverseToEditorListener implements TraverseListener {

    private RecipeDoubleClickListener editor;

    TraverseToEditorListener(RecipeDoubleClickListener editor) {
        this.editor = editor;
    }

    /**
     * Only TAB-next is intercepted. Setting doit false stops SWT's default traversal after focus
     * moves to the editor's focus target.
     */
    public void keyTraversed(TraverseEvent e) {
        if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
            editor.focusTarget.forceFocus();
            e.doit = false;
        }

    }

}
