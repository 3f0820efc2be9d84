/*
 * Hands the table's current selection, as a list, to the editor manager's openRecipes when the
 * item is selected.
 */
package com.taldelin.dralevia.ui.editors;

import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes the recipes selected in the table to the editor manager.
 */
class ShareSelectionListener extends SelectionAdapter {
    private RecipePopUpHelper helper;
    private final TableViewer viewer;

    ShareSelectionListener(RecipePopUpHelper helper, TableViewer viewer) {
        super();
        this.helper = helper;
        this.viewer = viewer;
    }
    public void widgetSelected(SelectionEvent event) {
        StructuredSelection selection = (StructuredSelection) viewer.getSelection();
        // An empty selection returns before the editor manager is reached, so openRecipes never
        // gets an empty list from here.
        if (selection.isEmpty())
            return;
        List selections = selection.toList();
        com.taldelin.dralevia.ui.support2.EditorManager.getInstance().openRecipes(selections);
    }
}
