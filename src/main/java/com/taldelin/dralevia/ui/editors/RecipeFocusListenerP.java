/*
 * Points the recipe editor's detailView at the title field on both focus gain and loss, so it
 * stays there until another field's listener changes it.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class RecipeFocusListenerP extends FocusAdapter {

    private RecipeEditor editor;

    RecipeFocusListenerP(RecipeEditor recipeEditor) {
        this.editor = recipeEditor;
    }

    public void focusGained(FocusEvent e) {
        this.editor.detailView = this.editor.titleField;
    }

    public void focusLost(FocusEvent e) {
        this.editor.detailView = this.editor.titleField;
    }
}
