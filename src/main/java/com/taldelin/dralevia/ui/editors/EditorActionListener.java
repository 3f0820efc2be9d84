package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import com.taldelin.dralevia.ui.support2.RecipeHelper;

/**
 * Adds an ingredient row to the recipe editor when selected.
 */
class EditorActionListener extends SelectionAdapter {


    /**
     * Instantiates a new editor action listener.
     *
     * @param recipeEditor the recipe editor
     */
    EditorActionListener(RecipeEditor recipeEditor) {
        super();
        this.editor = recipeEditor;
    }

    /** The recipe editor. */
    private RecipeEditor editor;

    /**
     * Widget selected.
     *
     * @param eve the eve
     */
    public void widgetSelected(SelectionEvent eve) {
        // Each selection adds one ingredient row through the shared helper.
        RecipeHelper.getInstance().addIngredientRow(editor, true, true);
    }

}
