/*
 * On every change of the chapter table's selection, updates the editor's recipe table and attaches
 * the chapter context menu only while at least one row is selected.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Menu;

/**
 * Listener for Chapter table selection changes that switches the context menu.
 */
class ChapterSelectionChangedListener implements ISelectionChangedListener {
    private CookBookEditor editor;
    
    private final Menu menu;
    ChapterSelectionChangedListener(CookBookEditor editor, Menu menu) {
        this.editor = editor;
        this.menu = menu;
    }

    public void selectionChanged(SelectionChangedEvent selectionChangedEvent) {
        // The recipe table is brought up to date before the menu changes, including when the
        // selection becomes empty.
        editor.updateRecipeViewerInput();

        // With no selection the menu is removed, so right-clicking the table shows nothing; the
        // chapter menu actions therefore always run with at least one row selected.
        int selectedCount = editor.chapterViewer.getTable().getSelectionCount();
        if (selectedCount > 0)
            editor.chapterViewer.getControl().setMenu(menu);
        else
            editor.chapterViewer.getControl().setMenu(null);
    }
}
