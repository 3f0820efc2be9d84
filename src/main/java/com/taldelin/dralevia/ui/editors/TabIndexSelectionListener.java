/*
 * Records which tab of the library editor's tab folder is selected by storing its index as a
 * string under the Editor.TabIndex preference key.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.ui.PlatformUI;

/**
 * Listener for tab selection changes
 */
class TabIndexSelectionListener implements SelectionListener {
    private CookBookLibraryEditor editor;

    TabIndexSelectionListener(CookBookLibraryEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        IPreferenceStore store = PlatformUI.getPreferenceStore();
        // For example, selecting the third tab stores 2; putValue sets the value without firing a
        // property change event.
        store.putValue("Editor.TabIndex", String.valueOf(editor.tabFolder.getSelectionIndex()));
    }
}
