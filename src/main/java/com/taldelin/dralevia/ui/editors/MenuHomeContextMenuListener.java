/*
 * Attaches the given context menu to the menu home table's control whenever the table's selection
 * changes; the menu is held from construction and set again on each change.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Menu;

class MenuHomeContextMenuListener implements ISelectionChangedListener {

    private MenuHomeEditor editor;

    private final Menu menu;

    MenuHomeContextMenuListener(MenuHomeEditor menuHomeEditor, Menu menu) {
        this.editor = menuHomeEditor;
        this.menu = menu;
    }

    public void selectionChanged(SelectionChangedEvent event) {
        this.editor.menuTable.getControl().setMenu(this.menu);
    }
}
