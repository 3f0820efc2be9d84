/*
 * Handles the create-category button of the recipe editor. It checks the entered name, rejects
 * names that are empty or already used by an existing category, and creates the category through
 * the category service. It then puts the category on the bookshelf and rebuilds the editor's
 * category tab. Each rejection shows an info dialog and stops before anything is created.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.CategoryService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.Dialogs;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.views.BookshelfView;

import java.util.ArrayList;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;

/**
 * Creates a new category from the name entered in the editor, adds it to the
 * bookshelf and rebuilds the category tab.
 */
class CreateCategoryListener extends SelectionAdapter {
    private RecipeEditor editor;

    CreateCategoryListener(RecipeEditor recipeEditor) {
        super();
        this.editor = recipeEditor;
    }

    public void widgetSelected(SelectionEvent event) {
        String newCategoryName = editor.newCategoryText.getText();
        // Only null or zero-length text counts as missing, so a name made only of spaces goes on
        // to the lookup.
        if (newCategoryName == null || newCategoryName.isEmpty()) {
            PluginActivator activator = PluginActivator.getDefault();
            Image defaultIcon = activator.getImage("recipe");
            Dialogs.getInstance().showInfo(
                    AppMessages.getMessage("name.missing"), AppMessages.getMessage("enter.category.name"), defaultIcon);
            return;
        }
        ServiceFactory instance = ServiceFactory.getInstance();
        
        CategoryService categoryService = instance.getCategoryService();

        Category category = categoryService.findCategoryByName(newCategoryName);

        // A category found under the same name stops creation, so the same title is not added
        // twice. The message names the duplicate.
        if (category != null) {
            PluginActivator activator = PluginActivator.getDefault();
            Image defaultIcon = activator.getImage("recipe");
            Dialogs.getInstance().showInfo(
                    AppMessages.getMessage("wait"), AppMessages.getMessage("already.exists", newCategoryName), defaultIcon);
            return;
        }

        Category categoryToCreate = new Category();
        categoryToCreate.setTitle(newCategoryName);
        categoryToCreate.setDescription("");
        categoryToCreate.setDisplayOrdinal(editor.nextDisplayOrdinal());

        final Category createdCategory = categoryService.createCategory(categoryToCreate, SyncOption.SYNC);

        // The new category starts with an empty content list, so code that walks its content finds
        // no entries rather than null.
        createdCategory.setContent(new ArrayList<>());

        BookshelfView bookshelfView = editor.getBookshelfView();
        // The shared category list is updated even when no bookshelf view is open; only the tree
        // refresh depends on the view.
        BookshelfView.categories.add(createdCategory);

        if (bookshelfView != null) 
            bookshelfView.getTreeViewer().refresh();

        // The previous bottom composite is disposed before the category tab is built again on the
        // same tab folder.
        if (editor.bottomComposite != null)
            editor.bottomComposite.dispose();

        editor.createCategoryTab(editor.tabFolder);
    }
}
