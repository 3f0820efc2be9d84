package com.dralevia.ui;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * Listener used to mark the editor dirty when a widget (such as a button) is
 * selected.
 */
class DirtySelectionListener implements SelectionListener {

    private RecipeDoubleClickListener editor;

    DirtySelectionListener(RecipeDoubleClickListener editor) {
        this.editor = editor;
    }

    /**
     * Every selection marks the editor dirty, then refreshes the section so the new state shows.
     */
    public void widgetSelected(SelectionEvent e) {
        editor.dirty = true;
        editor.sectionRefresher.refresh();
    }

    /**
     * Default selection, such as Enter on a button, does not mark the editor dirty.
     */
    public void widgetDefaultSelected(SelectionEvent e) {
        ;

    }

}
