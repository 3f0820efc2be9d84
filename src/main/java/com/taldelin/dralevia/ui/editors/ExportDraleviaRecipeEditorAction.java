package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import org.eclipse.jface.action.Action;

/**
 * An action enabling the user to export a recipe from within the active editor,
 * in Dralevia format.
 */
class ExportDraleviaRecipeEditorAction extends Action {

    private ChapterEditor editor;

    ExportDraleviaRecipeEditorAction(ChapterEditor editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void run() {
        ActiveContentHelper
                .executeCommandForSite(
                        "com.taldelin.dralevia.ui.commands.exportDraleviaRecipeFileCommand",
                        editor.getSite());
    }
}
