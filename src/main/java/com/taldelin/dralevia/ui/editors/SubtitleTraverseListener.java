package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

/**
 * Moves the focus to the yield field on shift-tab and to the description
 * field on tab.
 */
final class SubtitleTraverseListener implements TraverseListener {

    SubtitleTraverseListener(RecipeEditor editor) {
        super();
        this.editor = editor;
    }

    private RecipeEditor editor;
    /* (non-Javadoc)
     * @see org.eclipse.swt.events.TraverseListener#keyTraversed(org.eclipse.swt.events.TraverseEvent)
     */
    public final void keyTraversed(TraverseEvent traverseEvent) {
        // Focus is forced to fixed widgets, so this order must be updated when fields are added or
        // rearranged.
        if (traverseEvent.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
            editor.yieldText.forceFocus();
            traverseEvent.doit = false;
        }
        else if (traverseEvent.detail == SWT.TRAVERSE_TAB_NEXT) {
            traverseEvent.doit = false;
            editor.descriptionField.getTextWidget().forceFocus();
        }
    }

}
