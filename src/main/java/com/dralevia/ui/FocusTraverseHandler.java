package com.dralevia.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

/**
 * Handles TAB traverses by moving the focus itself and stopping
 * the traversal from propagating further.
 */
class FocusTraverseHandler implements TraverseListener {

    private IngredientEditorPanel owner;

    FocusTraverseHandler(final IngredientEditorPanel richTextEditor) {
        this.owner = richTextEditor;
    }

    /**
     * Assumes both focus targets on the owner are set; a null one throws on TAB.
     */
    public void keyTraversed(final TraverseEvent e) {
        if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
        	owner.nextFocusControl.forceFocus();
            // Setting doit to false stops SWT's default traversal after focus was moved by hand.
            e.doit = false;
        } else if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
        	owner.previousFocusControl.forceFocus();
            e.doit = false;
        }
    }
}
