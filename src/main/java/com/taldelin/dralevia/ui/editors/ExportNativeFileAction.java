package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import org.eclipse.jface.action.Action;

/**
 * An action enabling the user to export a recipe from within the active editor,
 * in Dralevia format.
 */
class ExportNativeFileAction extends Action {

    private ChapterEditor editor;

    ExportNativeFileAction(ChapterEditor editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void run() {
        // This is the same command as ExportDraleviaFileAction, but it runs with a ChapterEditor's
        // site as its context.
        ActiveContentHelper
                .executeCommandForSite(
                        "com.taldelin.dralevia.ui.commands.exportDraleviaRecipeFileCommand",
                        editor.getSite());
    }
}
