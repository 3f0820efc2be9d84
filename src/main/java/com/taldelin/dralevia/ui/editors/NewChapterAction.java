/*
 * run opens an editor for the cookbook of this editor's input; that input must be a
 * CookBookEditorInput or the cast throws.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.callbacks.ContentActions;

import org.eclipse.jface.action.Action;

/**
 * Local action that opens the editor's cookbook.
 */
class NewChapterAction extends Action {
    private CookBookEditor editor;
    
    NewChapterAction(CookBookEditor editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void run() {
        ContentActions.openEditor(((CookBookEditorInput)editor.getEditorInput()).getCookBook());

    }
}
