/*
 * Opens the item selected in the cookbook editor's recipe table when a row is double-clicked, by
 * calling the editor's openSelectedItem with that viewer.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

/**
 * Listener for Recipe table double-click events.
 */
class RecipeDoubleClickListener implements IDoubleClickListener {
    private CookBookEditor editor;

    RecipeDoubleClickListener(CookBookEditor editor) {
        this.editor = editor;
    }

    public void doubleClick(DoubleClickEvent event) {
        editor.openSelectedItem(editor.recipeViewer);
    }

}
