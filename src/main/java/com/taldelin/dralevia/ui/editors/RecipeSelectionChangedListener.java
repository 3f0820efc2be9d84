/*
 * Attaches the given context menu to the recipe table only while at least one row is selected, and
 * removes it when the selection becomes empty.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Menu;

/**
 * Listener for Recipe table selection changes that switches the context menu.
 */
class RecipeSelectionChangedListener implements ISelectionChangedListener {

    private final Menu menu;

    private CookBookEditor editor;
    RecipeSelectionChangedListener(CookBookEditor editor, Menu menu) {
        this.editor = editor;
        this.menu = menu;
    }

    public void selectionChanged(SelectionChangedEvent selectionChangedEvent) {
        // The count is read from the SWT table itself, not from the event's selection.
        int selectedCount = editor.recipeViewer.getTable().getSelectionCount();
        if (selectedCount > 0)
            editor.recipeViewer.getControl().setMenu(menu);
        else
            editor.recipeViewer.getControl().setMenu(null);
    }
}
