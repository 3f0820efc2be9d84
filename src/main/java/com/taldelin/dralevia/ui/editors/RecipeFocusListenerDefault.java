/*
 * Keeps the recipe editor's detailView pointing at the instructions field: gaining and losing
 * focus set the same value, so the reference stays there until another field's listener replaces
 * it.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class RecipeFocusListenerDefault extends FocusAdapter {

    private RecipeEditor editor;

    RecipeFocusListenerDefault(RecipeEditor recipeEditor) {
        this.editor = recipeEditor;
    }

    public void focusGained(FocusEvent e) {
        this.editor.detailView = this.editor.instructionsField;
    }

    public void focusLost(FocusEvent e) {
        this.editor.detailView = this.editor.instructionsField;
    }
}
