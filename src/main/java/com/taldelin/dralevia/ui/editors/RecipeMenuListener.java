/*
 * Rebuilds the recipe editor's context menu each time it is about to show by delegating to
 * fillContextMenu.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

class RecipeMenuListener implements IMenuListener {

    private RecipeEditor editor;

    RecipeMenuListener(RecipeEditor recipeEditor) {
        this.editor = recipeEditor;
    }

    public void menuAboutToShow(IMenuManager manager) {
        this.editor.fillContextMenu(manager);
    }
}
