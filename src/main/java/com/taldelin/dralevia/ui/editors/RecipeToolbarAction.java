/*
 * Toolbar action that navigates back from the recipe editor's site through the shared toolbar
 * controller.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.support2.ToolbarController;

import org.eclipse.jface.action.Action;

class RecipeToolbarAction extends Action {

    private RecipeEditor editor;

    private RecipeToolbarAction(RecipeEditor recipeEditor) {
        this.editor = recipeEditor;
    }

    @Override
    public void run() {
        ToolbarController.getInstance().navigateBack(this.editor.getSite());
    }

    /**
     * The byte argument is not read; this constructor only passes the editor on to the private
     * one.
     */
    RecipeToolbarAction(RecipeEditor recipeEditor, byte b) {
        this(recipeEditor);
    }
}
