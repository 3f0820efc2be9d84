/*
 * Sends the table's current selection, as a list, to the recipe view's static printPreview when
 * the item is selected.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.views.RecipeView;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes the recipes selected in the table to the recipe view's print preview.
 */
class ShowRecipeViewListener extends SelectionAdapter {
    private RecipePopUpHelper helper;
    private final TableViewer viewer;

    ShowRecipeViewListener(RecipePopUpHelper helper, TableViewer viewer) {
        super();
        this.helper = helper;
        this.viewer = viewer;
    }
    public void widgetSelected(SelectionEvent event) {
        StructuredSelection selection = (StructuredSelection) viewer.getSelection();
        // Nothing is previewed for an empty selection, so the list passed on always holds at least
        // one element.
        if (selection.isEmpty())
            return;
        RecipeView.printPreview(selection.toList());
    }
}
