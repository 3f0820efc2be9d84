/*
 * Opens the selected entry of the library editor's book table when a row is double-clicked, by
 * calling the editor's openSelectedItem with that viewer.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

/**
 * Listener for library table double click events
 */
class LibraryDoubleClickListener implements IDoubleClickListener {
    private CookBookLibraryEditor editor;

    LibraryDoubleClickListener(CookBookLibraryEditor editor) {
        this.editor = editor;
    }

    @Override
    public void doubleClick(DoubleClickEvent doubleClickEvent) {
        editor.openSelectedItem(editor.bookTable);
    }
}
