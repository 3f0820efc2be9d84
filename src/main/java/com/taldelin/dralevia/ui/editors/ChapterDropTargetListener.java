/*
 * Handles recipes dropped onto a chapter row of the cookbook editor. It does the work only once
 * the book is saved and the row under the pointer is a folder. For each dropped recipe descriptor
 * it skips the move if the chapter already has a recipe with a like title, or if the recipe is
 * already there. Otherwise it moves the recipe, updates the bookshelf tree and the shared
 * bookshelf state, and edits the editor's recipe table in place. The adapter's validate and
 * perform hooks accept everything, so all filtering happens in drop.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.DescriptorType;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.views.BookshelfView;
import com.taldelin.dralevia.ui.callbacks.ContentActions;
import com.taldelin.dralevia.ui.sorting.DescriptorActions;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;

/**
 * ViewerDropAdapter that handles dropping recipes onto a chapter folder.
 * Moves each dropped recipe into the target chapter unless a recipe with
 * the same title already exists there.
 */
class ChapterDropTargetListener extends ViewerDropAdapter {
    private CookBookEditor editor;
    
    ChapterDropTargetListener(CookBookEditor editor, Viewer viewer) {
        super(viewer);
        this.editor = editor;
    }

    @Override
    public void drop(DropTargetEvent dropTargetEvent) {
        // Nothing is done for a book that is not yet saved; the dropped data is ignored.
        if (!editor.bookSaved) return;

        // The transfer data is expected to be a list of dragged items; items that are not
        // descriptors are passed over.
        List targetSet = (List)dropTargetEvent.data;
        // The row under the drop point. Drops onto empty space or onto non-folder rows do nothing.
        Object passedInTarget = getCurrentTarget();
        if (passedInTarget instanceof Folder) {
            RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
            for (Object o : targetSet) {
                if (o instanceof Descriptor) {
                    Descriptor descriptor = (Descriptor) o;
                    // Types are compared by their numeric values, so only recipe descriptors go
                    // on; other descriptor kinds are skipped.
                    if (descriptor.getContentType().value() == DescriptorType.RECIPE.value()) {
                        // The full recipe is loaded to read its current parent; the descriptor
                        // alone is used only for the title check.
                        Recipe emptyRecipe = recipeService.findRecipe(descriptor.getId());
                        Folder chapter = (Folder) passedInTarget;
                        //check if a recipe with the same title exists in the chapter already.
                        if (DescriptorActions.hasRecipeNamedLike(descriptor, chapter)) {
                            // A like-named recipe triggers this notice once per dropped item, and
                            // that recipe is left where it was.
                            NotificationService.getInstance().showInfo(AppMessages.getMessage("wait"), AppMessages.getMessage("recipe.exists.in.chapter", descriptor.getTitle()), PluginActivator.getDefault().getImage("app"));
                        } else {
                            // A recipe dropped into the chapter it already belongs to causes no
                            // move and no refresh.
                            if (emptyRecipe.getParentId().longValue() != chapter.getId().longValue()) {
                                //move the recipe to the target chapter.
                                ContentActions.moveToParent(emptyRecipe, chapter.getId(), null);
                                // The Bookshelf view may be closed, in which case a null tree
                                // viewer is passed to both bookshelf calls.
                                BookshelfView bookshelfView = PerspectiveManager.getBookshelfView();
                                // The recipe is removed from its old bookshelf place before it is
                                // added under the target chapter, so the tree does not show it
                                // twice.
                                ContentActions.removeFromBookshelf(emptyRecipe, null, bookshelfView != null ? bookshelfView.getTreeViewer() : null);
                                ContentActions.addToBookshelf(emptyRecipe, chapter, bookshelfView != null ? bookshelfView.getTreeViewer() : null);
                                editor.sharedStateHolder.reloadBookshelf(chapter);
                                //also update the recipe table's model
                                if (editor.recipeViewer.getInput() instanceof List) {
                                    // The table's input list is edited directly, and the refresh
                                    // below redraws it.
                                    List recipeList = (List) editor.recipeViewer.getInput();
                                    //remove recipe from current list
                                    for (Iterator iterator = recipeList.iterator(); iterator.hasNext();) {
                                        // Every element of the input is assumed to be a recipe
                                        // descriptor.
                                        RecipeDescriptor recipeDescriptor = (RecipeDescriptor) iterator.next();
                                        if (recipeDescriptor.getId().longValue() == emptyRecipe.getId().longValue()) {
                                            // The loop breaks at once after the removal, because
                                            // calling next on this iterator after removing through
                                            // the list would throw a concurrent modification
                                            // exception.
                                            recipeList.remove(recipeDescriptor);
                                            break;
                                        }
                                    }
                                    //reload the list when the target chapter is selected
                                    List itemSet = editor.getSelectedElements(editor.chapterViewer);
                                    // If the target chapter is itself selected in the chapter
                                    // table, the list is cleared and refilled from the store with
                                    // that chapter's recipes, now including the moved one.
                                    for (Iterator i = itemSet.iterator(); i.hasNext();) {
                                        Object object = i.next();
                                        if (object instanceof Folder) {
                                            Folder folder = (Folder) object;
                                            if (folder.getId().longValue() == chapter.getId().longValue()) {
                                                Set storedRecipes = recipeService.findAllRecipeDescsWithParent(folder.getId());
                                                recipeList.clear();
                                                recipeList.addAll(storedRecipes);
                                            }
                                        }
                                    }
                                    // Redraws the table after the removal and any reload.
                                    editor.recipeViewer.refresh();
                                } else {
                                    // If the input is not a list, the table is only refreshed,
                                    // without editing any model.
                                    editor.recipeViewer.refresh();
                                }

                            }
                        }
                    }
                }

            }
        }
    }

    @Override
    public boolean performDrop(Object o) {
        // This drop override replaces the adapter's own drop without calling it, so this hook is
        // not reached through it.
        return true;
    }

    @Override
    public boolean validateDrop(Object o, int i, TransferData transferData) {
        // Every target and transfer type is accepted here; drop does the checks.
        return true;
    }
}
