/*
 * Runs the exportHtmlFile command through ActiveContentHelper and passes the cookbook editor's
 * site, so the command runs in that editor's context; the action keeps no state.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import org.eclipse.jface.action.Action;

/**
 * Local action that executes the exportHtmlFile command.
 */
class ExportCookBookHtmlAction extends Action {
    private CookBookEditor editor;
    
    ExportCookBookHtmlAction(CookBookEditor editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void run() {
        ActiveContentHelper.executeCommandForSite("com.taldelin.dralevia.ui.commands.exportHtmlFileCommand", editor.getSite());
    }
}
