package com.dralevia.ui;

import com.taldelin.dralevia.ui.editors.CategoryEditor;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

/**
 *
 * Tab folder whose browser is found at position zero
 *
 */
public class CategoryTabFolder extends CTabFolder {
    private CategoryEditor editor = null;

    /**
     * Tab folder whose browser is found at position zero
     */
    public CategoryTabFolder(Composite parent, int style, CategoryEditor editor) {
        super(parent, style);
        this.editor = editor;
    }

    /**
     * This will let you select index
     */
    @Override
    public void setSelection(int index) {
        // Selecting the tab that is already current does nothing. So the browser refreshes only on
        // an actual switch to tab zero.
        if (getSelectionIndex() == index) {
            return;
        }

        super.setSelection(index);
        if (index == 0) {
            editor.refreshBrowser();
        }
    }
}
