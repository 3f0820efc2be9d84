/*
 * Supplies the recipe table's rows as a RecipeDescriptor array from a Folder, whose recipes come
 * from the recipe service by the folder's id, or from a List or Set already holding descriptors.
 * No state is kept, so dispose and inputChanged have nothing to do.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;

import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IEditorPart;

/**
 * Content provider for the Recipe Viewer table.
 * Returns recipe entries (RecipeDescriptor[]) from the parent Folder or an explicit List or Set.
 */
class RecipeContentProvider implements IStructuredContentProvider {

    private IEditorPart editor;
    
    RecipeContentProvider(IEditorPart editor) {
        this.editor = editor;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // A Folder input is looked up through the service on every call, so each refresh
        // re-queries its recipes.
        if (inputElement instanceof Folder) {
            Folder chapter = (Folder) inputElement;
            RecipeService recipeService = ServiceFactory
                    .getInstance().getRecipeService();
            Set recipeDescs = recipeService.
                    findAllRecipeDescsWithParent(chapter.getId());
            return (RecipeDescriptor[]) recipeDescs
                    .toArray(new RecipeDescriptor[0]);
        } else if (inputElement instanceof List) {
            return (RecipeDescriptor[]) ((List) inputElement)
                    .toArray(new RecipeDescriptor[0]);
        } else {
            // Any input that is neither a Folder nor a List must be a Set, and every element must
            // be a RecipeDescriptor for the typed toArray to succeed.
            return (RecipeDescriptor[]) ((Set) inputElement)
                    .toArray(new RecipeDescriptor[0]);
        }
    }

    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

}
