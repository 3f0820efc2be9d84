package com.dralevia.ui;

import com.taldelin.dralevia.ui.editors.CategoryHomeEditor;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

/**
 *
 * Tab folder whose browser is found at position zero
 *
 */
public class CategoryHomeTabFolder extends CTabFolder {
    private CategoryHomeEditor editor = null;

    /**
     * Tab folder whose browser is found at position zero
     */
    public CategoryHomeTabFolder(Composite parent, int style, CategoryHomeEditor editor) {
        super(parent, style);
        this.editor = editor;
    }

    /**
     * This will let you select index
     *
     */
    @Override
    public void setSelection(int index) {
        // The selection changes first, so the reload sees tab zero selected. The browser reloads
        // every time index zero is set, even when it is already selected.
        super.setSelection(index);
        if (index == 0) {
            editor.reloadBrowser();
        }
    }

}
