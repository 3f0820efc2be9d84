package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import org.eclipse.jface.action.Action;

/**
 * Local action that executes the exportDraleviaRecipeFile command.
 */
class ExportDraleviaFileAction extends Action {
    private CookBookEditor editor;
    
    /**
     * The editor is kept instead of its site, so the site is looked up each time run is called.
     */
    ExportDraleviaFileAction(CookBookEditor editor) {
        super();
        this.editor = editor;
    }

    /**
     * Delegates to the registered exportDraleviaRecipeFile command and passes this editor's site as
     * the context.
     */
    @Override
    public void run() {
        ActiveContentHelper.executeCommandForSite("com.taldelin.dralevia.ui.commands.exportDraleviaRecipeFileCommand", editor.getSite());
    }
}
