/*
 * Tab folder that asks its MenuHomeEditor to load the browser each time tab 0 is selected through
 * setSelection(int), even when it was already selected.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.editors.MenuHomeEditor;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

public class MenuEditorCustomTabFolder extends CTabFolder {
    private MenuHomeEditor editor = null;

    public MenuEditorCustomTabFolder(Composite parent, int style,
            MenuHomeEditor editor) {
        super(parent, style);

        // The editor must be non-null before tab 0 is selected this way, since it is used without
        // a check.
        this.editor = editor;
    }

    public void setSelection(int index) {
        super.setSelection(index);

        // The first tab shows the browser, which is loaded on selection
        if (index == 0) {
            editor.loadBrowser();
        }
    }
}
