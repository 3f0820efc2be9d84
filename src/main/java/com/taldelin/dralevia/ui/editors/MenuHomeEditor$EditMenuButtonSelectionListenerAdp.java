package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the first selected menu in its own editor; with nothing selected, it does nothing.
 */
public class MenuHomeEditor$EditMenuButtonSelectionListenerAdp extends SelectionAdapter {
    /**
     * Pointer back to the editor so we have easy access to the
     * components within the editor.
     */
    private MenuHomeEditor editor;
    
    /**
     * Constructor
     */
    public MenuHomeEditor$EditMenuButtonSelectionListenerAdp(MenuHomeEditor editor) {
        this.editor = editor;
    }
    
   @Override
    public void widgetSelected(SelectionEvent e) {
        editor.openMenu(editor.menuTable);

    }
}
