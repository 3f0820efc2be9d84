/*
 * Calls saveChanges, then clears dirty whatever the outcome and refreshes the section so the
 * cleared state shows.
 */
package com.dralevia.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetListener extends SelectionAdapter {

    private RecipeDoubleClickListener editor;

    ResetListener(RecipeDoubleClickListener editor) {
        super();
        this.editor = editor;
    }

    public void widgetSelected(SelectionEvent event) {
        editor.saveChanges();
        editor.dirty = false;
        editor.sectionRefresher.refresh();
    }

}
