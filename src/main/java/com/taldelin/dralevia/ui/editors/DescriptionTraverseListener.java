package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

/**
 * Moves the focus to the description field on shift-tab and to the chapter
 * name field on tab.
 */
final class DescriptionTraverseListener implements TraverseListener {

    DescriptionTraverseListener(RecipeEditor editor) {
        super();
        this.editor = editor;
    }

    private RecipeEditor editor;
    /* (non-Javadoc)
     * @see org.eclipse.swt.events.TraverseListener#keyTraversed(org.eclipse.swt.events.TraverseEvent)
     */
    public final void keyTraversed(TraverseEvent traverseEvent) {
        // Shift-tab goes back to the description text widget and tab goes on to the chapter name;
        // the default traversal is suppressed.
        if (traverseEvent.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
            editor.descriptionField.getTextWidget().forceFocus();
            traverseEvent.doit = false;
        }
        else if(traverseEvent.detail == SWT.TRAVERSE_TAB_NEXT){
            traverseEvent.doit = false;
            editor.chapterNameText.forceFocus();
        }
    }

}
