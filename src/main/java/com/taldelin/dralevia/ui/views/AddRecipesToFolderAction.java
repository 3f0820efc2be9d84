/*
 * Pastes the descriptors collected earlier into the folder that is the only item selected in the
 * bookshelf view. Only descriptors with content type value 4 are pasted. Each copy is looked up as
 * a recipe and added under that folder in the tree.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;

import java.util.List;

import org.eclipse.jface.action.Action;

class AddRecipesToFolderAction extends Action {
    private BookshelfView view;

    /**
     * Constructor
     *
     * @param view parent bookshelf view class.
     */
    AddRecipesToFolderAction(final BookshelfView view) {
        this.view = view;
    }

    /** {@inheritDoc} */
    @Override
    public void run() {
        List<?> contentList = view.getSelectedItems();
        if (contentList.isEmpty()) { return; }
        // Acts only when exactly one item is selected, because that item is the target folder.
        if (contentList.size() > 1) { return; }

        Object object = contentList.get(0);
        if (!(object instanceof Descriptor)) { return; }

        // A descriptor that is not a folder ends the action without changes.
        if (object instanceof Folder) {
            RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
            // The source items come from the shared list that the reload action fills, not from
            // the current selection.
            for (Descriptor descriptor : BookshelfView.selectedDescriptors) {
                if (descriptor.getContentType().value() == 4) {
                    Long newId = view.contentActions.pasteDescriptor(descriptor, ((Folder) object), false);
                    // A null id means the paste made no copy, so nothing is added to the tree.
                    if (newId != null) {
                        view.contentActions.addToBookshelf(recipeService.findRecipe(newId), ((Folder) object), view.treeViewer);
                    }
                }
            }
        }
    }
}
