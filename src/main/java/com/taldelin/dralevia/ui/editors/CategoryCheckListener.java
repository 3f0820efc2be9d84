/*
 * Keeps a recipe editor's category list in step with category check buttons: each toggle marks the
 * editor dirty, adds or removes the button's category by id, then has the editor refresh its
 * category display.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Category;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.IEditorPart;

class CategoryCheckListener implements SelectionListener {

    private RecipeEditor editor;

    /**
     * The byte argument is not read; this constructor only forwards the editor to the private one.
     */
    CategoryCheckListener(RecipeEditor recipeEditor, byte b) {
        this(recipeEditor);
    }

    private CategoryCheckListener(RecipeEditor recipeEditor) {
        this.editor = recipeEditor;
    }

    public void widgetDefaultSelected(SelectionEvent e) {
    }

    public void widgetSelected(SelectionEvent e) {
        this.editor.dirty = true;
        // PROP_DIRTY makes the save state refresh.
        this.editor.notifyPropertyChange(IEditorPart.PROP_DIRTY);
        // The button's data must hold a Category; matching below compares numeric ids, not object
        // identity.
        Category category = (Category) e.widget.getData();
        Button target = (Button) e.widget;
        // Checking adds the category only when no entry with the same id is present, so checking
        // twice still leaves one entry.
        if (target.getSelection()) {
            boolean add = true;
            int i = 0;
            while (true) {
                if (i >= this.editor.categories.size()) {
                    break;
                } else if (this.editor.categories.get(i).getId().longValue() == category.getId().longValue()) {
                    add = false;
                    break;
                } else {
                    i++;
                }
            }
            if (add) {
                this.editor.categories.add(category);
            }
        } else {
            // Unchecking removes entries whose id equals the category's, by index.
            for (int i2 = 0; i2 < this.editor.categories.size(); i2++) {
                if (this.editor.categories.get(i2).getId().longValue() == category.getId().longValue()) {
                    this.editor.categories.remove(i2);
                }
            }
        }
        this.editor.updateCategories(true);
    }
}
