package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import org.eclipse.jface.action.Action;

/**
 * Local action that executes the addPhoto command for the editor's site.
 */
class CookBookAddPhotoAction extends Action {
    private CookBookEditor editor;
    
    /**
     * The editor is kept instead of its site, so the site is looked up each time run is called.
     */
    CookBookAddPhotoAction(CookBookEditor editor) {
        super();
        this.editor = editor;
    }

    /**
     * Delegates to the registered addPhoto command and passes this editor's site as the context to
     * run it in.
     */
    @Override
    public void run() {
        // The command ID must match the registered ID exactly; nothing here checks it.
        ActiveContentHelper.executeCommandForSite("com.taldelin.dralevia.ui.commands.addPhotoCommand", editor.getSite());
    }
}
