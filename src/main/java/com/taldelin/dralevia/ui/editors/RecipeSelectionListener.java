/*
 * Opens the recipe editor's dialog on the shell of the clicked control; the event source must be a
 * Button or the cast fails.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class RecipeSelectionListener extends SelectionAdapter {

    private RecipeEditor editor;

    RecipeSelectionListener(RecipeEditor recipeEditor) {
        this.editor = recipeEditor;
    }

    public void widgetSelected(SelectionEvent e) {
        this.editor.openDialog(((Button) e.getSource()).getShell());
    }
}
