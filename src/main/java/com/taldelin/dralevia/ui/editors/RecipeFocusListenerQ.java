/*
 * Points the recipe editor's detailView at the description field on both focus gain and loss, so
 * it stays there until another listener changes it.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class RecipeFocusListenerQ extends FocusAdapter {

    private RecipeEditor editor;

    RecipeFocusListenerQ(RecipeEditor recipeEditor) {
        this.editor = recipeEditor;
    }

    public void focusGained(FocusEvent e) {
        this.editor.detailView = this.editor.descriptionField;
    }

    public void focusLost(FocusEvent e) {
        this.editor.detailView = this.editor.descriptionField;
    }
}
