package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import org.eclipse.jface.action.Action;

/**
 * Local action that executes the print command for the book.
 */
class PrintAction2 extends Action {
    private CookBookEditor editor;
    
    PrintAction2(CookBookEditor editor) {
        super();
        this.editor = editor;
    }

    /**
     * Delegates to the registered print command and passes this editor's site as the context.
     */
    @Override
    public void run() {
        ActiveContentHelper.executeCommandForSite("com.taldelin.dralevia.ui.commands.printCommand", editor.getSite());
    }
}
