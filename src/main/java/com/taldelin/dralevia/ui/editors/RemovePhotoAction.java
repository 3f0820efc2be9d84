package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import org.eclipse.jface.action.Action;

/**
 * An action that runs the remove photo command for the editor's site.
 */
class RemovePhotoAction extends Action {

    private ChapterEditor editor;

    RemovePhotoAction(ChapterEditor editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void run() {
        ActiveContentHelper.executeCommandForSite(
                "com.taldelin.dralevia.ui.commands.removePhotoCommand",
                editor.getSite());
    }
}
