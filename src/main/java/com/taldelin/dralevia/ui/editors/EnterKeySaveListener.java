/*
 * Passes a released Return key to the editor's handleEnterKey, along with the servings button's
 * shell; every other key is ignored.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Lets the editor handle a released Enter key.
 */
final class EnterKeySaveListener extends KeyAdapter {

    EnterKeySaveListener(RecipeEditor editor) {
        super();
        this.editor = editor;
    }

    private RecipeEditor editor;
    /* (non-Javadoc)
     * @see org.eclipse.swt.events.KeyAdapter#keyReleased(org.eclipse.swt.events.KeyEvent)
     */
    @Override
    public final void keyReleased(KeyEvent keyEvent) {
        // Only SWT.CR matches, because the keypad Enter key has its own key code.
        if (keyEvent.keyCode != SWT.CR) {
            return;
        }
        editor.handleEnterKey(editor.servingsButton.getShell());
    }

}
