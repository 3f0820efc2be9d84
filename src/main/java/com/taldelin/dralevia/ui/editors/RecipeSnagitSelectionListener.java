/*
 * Records a usage event for the button click, then opens an ingredient import dialog parented on
 * the editor's shell and given the editor itself.
 */
package com.taldelin.dralevia.ui.editors;

import com.dralevia.ui.IngredientImportDialog;
import com.dralevia.ui.UsageEvent;
import com.dralevia.ui.UsageTracker;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RecipeSnagitSelectionListener extends SelectionAdapter {

    private RecipeEditor editor;

    RecipeSnagitSelectionListener(RecipeEditor recipeEditor) {
        this.editor = recipeEditor;
    }

    public void widgetSelected(SelectionEvent e) {
        // Tracking happens before the dialog opens, so the click is counted even if the dialog is
        // cancelled.
        UsageTracker.track(UsageEvent.CLICK_THE_SNAGIT_BUTTON);
        IngredientImportDialog dialog = new IngredientImportDialog(this.editor.getSite().getShell(), this.editor);
        dialog.open();
    }
}
