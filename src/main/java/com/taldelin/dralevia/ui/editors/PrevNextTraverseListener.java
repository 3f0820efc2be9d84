package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

/**
 * Moves the focus to the cancel button on shift-tab and to the cook time
 * field on tab.
 */
final class PrevNextTraverseListener implements TraverseListener {

    PrevNextTraverseListener(RecipeEditor editor) {
        super();
        this.editor = editor;
    }


    private RecipeEditor editor;
    /* (non-Javadoc)
     * @see org.eclipse.swt.events.TraverseListener#keyTraversed(org.eclipse.swt.events.TraverseEvent)
     */
    public final void keyTraversed(TraverseEvent traverseEvent) {
        // Setting doit to false stops SWT's own traversal, so only the forced focus target takes
        // effect.
        if (traverseEvent.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
            editor.cancelButton.forceFocus();
            traverseEvent.doit = false;
        }
        else if(traverseEvent.detail == SWT.TRAVERSE_TAB_NEXT) {
            traverseEvent.doit = false;
            editor.cookTimeText.forceFocus();
        }
    }

}
