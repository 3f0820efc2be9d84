/*
 * Moves the focus to the ingredient table without changing which row is shown at the top.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Gives the ingredient table the focus while keeping its scroll position.
 */
class TableFocusRestoreListener implements Listener {

    TableFocusRestoreListener(RecipeEditor recipeEditor) {
        editor = recipeEditor;
    }
    private RecipeEditor editor;

    @Override
    public void handleEvent(Event event) {
        // setFocus can scroll the table, so the top index is read before it and put back after it.
        int barPosition = editor.ingredientsViewer.getTable().getTopIndex();
        editor.ingredientsViewer.getTable().setFocus();
        editor.ingredientsViewer.getTable().setTopIndex(barPosition);
    }
}
