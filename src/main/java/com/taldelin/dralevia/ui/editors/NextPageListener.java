/*
 * Each press reads the cookbook from the editor's current input, so it follows the editor if its
 * input is replaced; that input must be a CookBookEditorInput or the cast throws
 * ClassCastException.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.sorting.TreeNavigator;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * SelectionAdapter that selects the next item after the editor's cookbook
 * through TreeNavigator.selectNext.
 */
class NextPageListener extends SelectionAdapter {
    private CookBookEditor editor;
    
    NextPageListener(CookBookEditor editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        TreeNavigator.selectNext(((CookBookEditorInput)editor.getEditorInput()).getCookBook(), false, null);
    }
}
