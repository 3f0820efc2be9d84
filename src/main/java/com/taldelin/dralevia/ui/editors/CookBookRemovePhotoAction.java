package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import org.eclipse.jface.action.Action;

/**
 * Local action that executes the removePhoto command for the editor's site.
 */
class CookBookRemovePhotoAction extends Action {
    private CookBookEditor editor;
    
    /**
     * The editor is kept instead of its site, so the site is looked up each time run is called.
     */
    CookBookRemovePhotoAction(CookBookEditor editor) {
        super();
        this.editor = editor;
    }

    /**
     * Delegates to the registered removePhoto command and passes this editor's site as the
     * context.
     */
    @Override
    public void run() {
        // The command ID must match the registered ID exactly; nothing here checks it.
        ActiveContentHelper.executeCommandForSite("com.taldelin.dralevia.ui.commands.removePhotoCommand", editor.getSite());
    }
}
