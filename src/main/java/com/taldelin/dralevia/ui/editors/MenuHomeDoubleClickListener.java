/*
 * Opens a menu on double-click by calling the editor's openMenu with its menu table; the event
 * itself is not read.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

class MenuHomeDoubleClickListener implements IDoubleClickListener {

    private MenuHomeEditor editor;

    MenuHomeDoubleClickListener(MenuHomeEditor menuHomeEditor) {
        this.editor = menuHomeEditor;
    }

    public void doubleClick(DoubleClickEvent event) {
        this.editor.openMenu(this.editor.menuTable);
    }
}
