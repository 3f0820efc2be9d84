package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import org.eclipse.jface.action.Action;

/**
 * Local action that executes the removeVideo command for the editor's site.
 */
class CookBookRemoveVideoAction extends Action {
    private CookBookEditor editor;
    
    /**
     * The editor is kept instead of its site, so the site is looked up each time run is called.
     */
    CookBookRemoveVideoAction(CookBookEditor editor) {
        super();
        this.editor = editor;
    }

    /**
     * Delegates to the registered removeVideo command and passes this editor's site as the
     * context.
     */
    @Override
    public void run() {
        // The command ID must match the registered ID exactly; nothing here checks it.
        ActiveContentHelper.executeCommandForSite("com.taldelin.dralevia.ui.commands.removeVideoCommand", editor.getSite());
    }
}
