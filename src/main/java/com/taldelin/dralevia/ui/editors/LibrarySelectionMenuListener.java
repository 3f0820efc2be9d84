/*
 * Attaches the given context menu to the library book table only while at least one row is
 * selected.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Menu;

/**
 * Listener for Library table selection changes that switches the context menu.
 */
class LibrarySelectionMenuListener implements ISelectionChangedListener {
    private final Menu menu;
    private CookBookLibraryEditor editor;

    LibrarySelectionMenuListener(CookBookLibraryEditor editor, Menu menu) {
        this.editor = editor;
        this.menu = menu;
    }

    @Override
    public void selectionChanged(SelectionChangedEvent selectionChangedEvent) {
        int selectedCount = editor.bookTable.getTable().getSelectionCount();
        // Zero selected rows removes the menu, so right-clicking with nothing selected shows no
        // menu; one or more selected rows restores it.
        if (selectedCount > 0)
            editor.bookTable.getControl().setMenu(menu);
        else
            editor.bookTable.getControl().setMenu(null);
    }
}
