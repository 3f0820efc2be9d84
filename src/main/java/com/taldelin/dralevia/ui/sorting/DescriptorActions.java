/*
 * Static helpers that act on the bookshelf's descriptors: cookbooks, the folders (chapters) inside
 * them, recipe descriptors, categories and menus. Each public method branches on the runtime type
 * of the descriptor or selection, calls the matching core service obtained from ServiceFactory,
 * and then updates UI state held elsewhere: the static lists in BookshelfView, RecipeView's static
 * selection, the menu planning view, and open editors through EditorManager. updateDisplayOrdinal
 * keeps the cached bookshelf lists in order after an ordinal change, deleteItem and copyItemInto
 * change stored data, and the create and open methods route a selection to the editor or view for
 * its type. The table helpers at the end read and drive a TableViewer in the order its rows are
 * shown. Methods that reach the workbench assume an active window and page exist.
 */
package com.taldelin.dralevia.ui.sorting;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.Content;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.CookBookDescriptor;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.DescriptorType;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.CategoryService;
import com.taldelin.dralevia.core.service.CookBookService;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.MenuPlannerService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.dralevia.ui.ReusableFormEditorInput;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.CategoryEditorInput;
import com.taldelin.dralevia.ui.editors.CategoryHomeEditorInput;
import com.taldelin.dralevia.ui.editors.ChapterEditorInput;
import com.taldelin.dralevia.ui.editors.CookBookEditorInput;
import com.taldelin.dralevia.ui.editors.CookBookLibraryEditorInput;
import com.taldelin.dralevia.ui.editors.MenuEditorInput;
import com.taldelin.dralevia.ui.editors.MenuHomeEditorInput;
import com.taldelin.dralevia.ui.editors.RecipeEditorInput;
import com.taldelin.dralevia.ui.editors.SearchEditorInput;
import com.taldelin.dralevia.ui.editors.SmartFolderEditorInput;
import com.taldelin.dralevia.ui.editors.SmartFolderHomeEditorInput;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.ingredients.SmartFolderManager;
import com.dralevia.ui.Dialogs;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.dralevia.ui.MediaType2;
import com.taldelin.dralevia.ui.support2.RecipeHelper;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.views.BookshelfView;
import com.taldelin.dralevia.ui.views.MenuPlanningView;
import com.taldelin.dralevia.ui.views.RecipeView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * All members are static, and the only state is the shared comparator below.
 */
@SuppressWarnings("unchecked")
public final class DescriptorActions {
    /**
     * One comparator instance is shared by every re-sort in updateDisplayOrdinal, so the order of
     * the cached bookshelf lists after an update is whatever this comparator defines.
     */
    @SuppressWarnings("unchecked")
    private static ContentDisplayOrdinalComparator comparator = new ContentDisplayOrdinalComparator();

    /**
     * Returns true when any recipe descriptor stored under the chapter has the target's title,
     * ignoring case. For example, a chapter holding "Apple Pie" and a target titled "apple pie"
     * gives true. A chapter with a null id returns false before any service call, since there is
     * no id to look its children up by. The target itself is not excluded, so a stored recipe
     * checked against its own chapter matches its own title.
     */
    public static boolean hasRecipeNamedLike(final Descriptor target, final Folder parentChapter) {
        if (parentChapter.getId() == null) {
            return false;
        }

        final RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
        final Set<RecipeDescriptor> recipeDescs = recipeService
            .findAllRecipeDescsWithParent(parentChapter.getId());

        if (recipeDescs.isEmpty()) {
            return false;
        }

        for (final RecipeDescriptor rdesc : recipeDescs) {
            // equalsIgnoreCase(null) returns false, so a target with no title never matches; a
            // stored descriptor with a null title would throw NullPointerException instead.
            if (rdesc.getTitle().equalsIgnoreCase(target.getTitle())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Performs the same check as hasRecipeNamedLike one level up. It compares the target's title,
     * ignoring case, with each folder stored under the cookbook's id, and returns false at once
     * for a cookbook with a null id.
     */
    public static boolean hasFolderNamedLike(final Descriptor target, final CookBook parentCookBook) {
        if (parentCookBook.getId() == null) {
            return false;
        }

        final FolderService folderService = ServiceFactory.getInstance().getFolderService();
        final Set<Folder> folders = folderService.findAllFoldersWithParent(parentCookBook
            .getId());

        if (folders.isEmpty()) {
            return false;
        }

        for (final Folder folder : folders) {
            if (folder.getTitle().equalsIgnoreCase(target.getTitle())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Updates the display ordinal of the cached copy of the given descriptor
     * and re-sorts its siblings.
     *
     * @param descriptor
     * the descriptor to update
     */
    @SuppressWarnings("unused")
    public static void updateDisplayOrdinal(final Descriptor descriptor, final Object parent) {
        // Each branch finds the cached copy in one of BookshelfView's static lists by id, copies
        // the new ordinal onto it and re-sorts that list, so the bookshelf shows the change
        // without reloading. Branches are tested in this order and the first match returns. Ids
        // are compared with longValue() because == on two Long objects compares references, which
        // can fail for equal values.
        if (descriptor instanceof CookBook) {
            for (final CookBook cookBook : BookshelfView.cookBooks) {
                // Every cached cookbook and the descriptor need non-null ids here, or longValue()
                // throws. If no id matches, nothing is updated but the list is still sorted.
                if (cookBook.getId().longValue() == descriptor.getId().longValue()) {
                    cookBook.setDisplayOrdinal(descriptor.getDisplayOrdinal());
                    break;
                }
            }
            // Sorting mutates the shared static list in place, so anything holding the same list
            // sees the new order.
            Collections.sort(BookshelfView.cookBooks, comparator);
            return;
        }

        if (descriptor instanceof Category) {
            for (final Category category : BookshelfView.categories) {
                if (category.getId().longValue() == descriptor.getId().longValue()) {
                    category.setDisplayOrdinal(descriptor.getDisplayOrdinal());
                    break;
                }
            }
            Collections.sort(BookshelfView.categories, comparator);
            return;
        }

        if (descriptor instanceof Menu) {
            for (final Menu menu : BookshelfView.menus) {
                if (menu.getId().longValue() == descriptor.getId().longValue()) {
                    menu.setDisplayOrdinal(descriptor.getDisplayOrdinal());
                    break;
                }
            }
            Collections.sort(BookshelfView.menus, comparator);
            return;
        }

        // A recipe's cached copy lives two levels down, under cookbook, then chapter, then
        // content. The parent argument must be the Folder the recipe sits in; any other parent
        // returns without a change. The chapter's parent id leads through the service to its
        // cookbook, and the cached cookbook with that id is then searched for the chapter.
        if (descriptor instanceof RecipeDescriptor) {
            if (!(parent instanceof Folder)) {
                return;
            }

            final Folder parentChapter = (Folder)parent;
            final CookBookService cookBookService = ServiceFactory.getInstance()
                .getCookBookService();
            // findCookBook must return a cookbook for the chapter's parent id; a null result
            // throws at the id comparison below.
            final CookBook parentBook = cookBookService.findCookBook(parentChapter.getParentId());
            for (final CookBook cookBook : BookshelfView.cookBooks) {
                if (cookBook.getId().longValue() == parentBook.getId().longValue()) {
                    final List<Content> cContent = cookBook.getContent();
                    for (final Content content : cContent) {
                        if (!(content instanceof Folder)) {
                            continue;
                        }
                        final Folder chapter = (Folder)content;
                        if (chapter.getId().longValue() == parentChapter.getId().longValue()) {
                            List<Content> children = chapter.getContent();
                            // When the chapter's content is null, the list is built from the
                            // chapter's stored recipe descriptors.
                            if (children == null) {
                                children = new ArrayList<Content>();
                                final RecipeService recipeService = ServiceFactory.getInstance()
                                    .getRecipeService();
                                final Set<RecipeDescriptor> recipeDescs = recipeService
                                    .findAllRecipeDescsWithParent(chapter.getId());
                                for (final RecipeDescriptor rDesc : recipeDescs) {
                                    children.add(rDesc);
                                }
                            }

                            for (final Content child : children) {
                                // The cast assumes every child of a chapter is a RecipeDescriptor;
                                // any other content type throws ClassCastException.
                                final RecipeDescriptor rDesc = (RecipeDescriptor)child;
                                if (rDesc.getId().longValue() == descriptor.getId().longValue()) {
                                    rDesc.setDisplayOrdinal(descriptor.getDisplayOrdinal());
                                    break;
                                }
                            }
                            // The list is sorted even when no child matched, and the method
                            // returns at once, so only the first chapter with that id is touched.
                            Collections.sort(children, comparator);
                            return;
                        }
                    }
                    // Scanning stops after the cookbook with the matching id, whether or not the
                    // chapter was found in its content.
                    break;
                }
            }
            return;
        }

        // A folder's cached copy sits in the content list of the cached cookbook whose id equals
        // the folder's parent id. A folder with no parent id returns at once, because there is
        // nothing to look it up by.
        if (descriptor instanceof Folder) {
            if (descriptor.getParentId() == null) {
                return;
            }
            for (final CookBook cookBook : BookshelfView.cookBooks) {
                if (cookBook.getId().longValue() == descriptor.getParentId().longValue()) {
                    final List<Content> cContent = cookBook.getContent();
                    for (final Content content : cContent) {
                        if (!(content instanceof Folder)) {
                            continue;
                        }
                        final Folder chapter = (Folder)content;
                        if (chapter.getId().longValue() == descriptor.getId().longValue()) {
                            chapter.setDisplayOrdinal(descriptor.getDisplayOrdinal());
                            break;
                        }
                    }
                    // The whole cookbook content list is sorted, so chapters and any other content
                    // in it are reordered together by the comparator.
                    Collections.sort(cContent, comparator);
                    return;
                }
            }
            return;
        }
    }

    /**
     * Deletes the stored entity for the descriptor's type and returns true. It returns false when
     * the type is not handled or the user declines a confirmation. Every service call passes
     * SyncOption.SYNC. Some branches also clear UI state that still refers to the deleted item.
     */
    public static boolean deleteItem(final Descriptor descriptor) {
        if (descriptor instanceof CookBook) {
            final CookBookService cookBookService = ServiceFactory.getInstance()
                .getCookBookService();
            cookBookService.removeCookBook((CookBookDescriptor)descriptor, SyncOption.SYNC);

            // Runs the title check with the deleted cookbook's title and no board name.
            checkPinterestBoards(descriptor.getTitle(), null);
            // If the recipe view's static selection is this cookbook, the selection is cleared and
            // the tree is refreshed. The comparison is by id, so a different instance of the same
            // book still counts.
            if (RecipeView.selection instanceof CookBook
                && ((CookBook)RecipeView.selection).getId().longValue() == ((CookBook)descriptor)
                    .getId().longValue()) {
                RecipeView.selection = null;
                final RecipeView recipeView = PerspectiveManager.getRecipeView();
                if (recipeView != null) {
                    recipeView.getTreeViewer().refresh();
                }
            }
            return true;
        } else if (descriptor instanceof Category) {
            final CategoryService categoryService = ServiceFactory.getInstance()
                .getCategoryService();
            categoryService.removeCategory((Category)descriptor, SyncOption.SYNC);
            return true;
        } else if (descriptor instanceof Menu) {
            // Ingredients whose recipe id equals the menu's id are looked up first. If any exist,
            // the user must confirm before they and the menu are deleted.
            final IngredientService ingredientService = ServiceFactory.getInstance()
                .getIngredientService();
            final List<Ingredient> ingredients = ingredientService
                .selectIngredientsWithRecipeId(descriptor.getId());
            if (!ingredients.isEmpty()) {
                final int choice = Dialogs.getInstance().showMessageBox(
                    AppMessages.getMessage("entity.delete.warn"),
                    AppMessages.getMessage("embed.menu.delete.warn"),
                    SWT.YES | SWT.NO);
                // Any answer other than Yes, including closing the dialog, cancels the whole
                // deletion and returns false with nothing removed.
                if (choice != SWT.YES) {
                    return false;
                } else {
                    final MenuPlanningView mpv = EditorManager.getInstance().getMenuPlanningView();
                    // Each ingredient is deleted from storage and, if the planning view is open,
                    // is also removed from that view's current menu.
                    for (final Ingredient ingredient : ingredients) {
                        ingredientService.deleteIngredient(ingredient.getId(), SyncOption.SYNC);
                        if (mpv != null) {
                            // getCurrentMenu must be non-null whenever the planning view exists.
                            final List<Ingredient> is = mpv.getCurrentMenu()
                                .getIngredients();
                            for (final Ingredient i : is) {
                                if (i.getId() != null
                                    && i.getId().longValue() == ingredient.getId().longValue()) {
                                    // Removing from the list inside the for-each loop works only
                                    // because the loop breaks right after; with the usual
                                    // java.util lists, continuing the iteration would throw
                                    // ConcurrentModificationException. setCurrentMenu is called
                                    // again with the same menu so the view picks up the shortened
                                    // list.
                                    is.remove(i);
                                    mpv.setCurrentMenu(mpv.getCurrentMenu());
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            final MenuPlannerService menuPlannerService = ServiceFactory.getInstance()
                .getMenuPlannerService();
            // The menu itself is deleted only after its ingredients, and only when the user agreed
            // or there were none.
            menuPlannerService.deleteMenu((Menu)descriptor, SyncOption.SYNC);
            return true;
        } else if (descriptor instanceof RecipeDescriptor) {
            final RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
            // The full recipe is loaded so its id can drive the media lookups. If none is stored,
            // there is nothing to delete and the call still counts as a success.
            final Recipe recipe = recipeService.findRecipe(((RecipeDescriptor)descriptor).getId());
            if (recipe == null) {
                return true;
            }

            final IngredientService ingredientService = ServiceFactory.getInstance()
                .getIngredientService();
            // Uses the same confirm-then-delete step as for menus, keyed by the recipe's id and
            // with a recipe-specific warning.
            final List<Ingredient> ingredients = ingredientService
                .selectIngredientsWithRecipeId(descriptor.getId());
            if (!ingredients.isEmpty()) {
                final int choice = Dialogs.getInstance().showMessageBox(
                    AppMessages.getMessage("entity.delete.warn"),
                    AppMessages.getMessage("embed.recipe.delete.warn"),
                    SWT.YES | SWT.NO);
                if (choice != SWT.YES) {
                    return false;
                } else {
                    final MenuPlanningView mpv = EditorManager.getInstance().getMenuPlanningView();
                    for (final Ingredient ingredient : ingredients) {
                        ingredientService.deleteIngredient(ingredient.getId(), SyncOption.SYNC);
                        if (mpv != null) {
                            final List<Ingredient> is = mpv.getCurrentMenu()
                                .getIngredients();
                            for (final Ingredient i : is) {
                                if (i.getId() != null
                                    && i.getId().longValue() == ingredient.getId().longValue()) {
                                    // This removal is safe to make inside the loop for the same
                                    // reason as in the menu branch: the loop breaks immediately
                                    // after it.
                                    is.remove(i);
                                    mpv.setCurrentMenu(mpv.getCurrentMenu());
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // The image, audio and video attached to the recipe are each looked up by recipe id
            // and the RECIPE media type key. Each one found is deleted before the recipe record
            // itself.
            final MediaService mediaService = ServiceFactory.getInstance().getMediaService();

            final Media image = mediaService.findImage(recipe.getId(),
                MediaType2.getTypeKey(MediaType2.RECIPE));
            if (image != null) {
                mediaService.deleteMedia(image, SyncOption.SYNC);
            }

            final Media audio = mediaService.findAudio(recipe.getId(),
                MediaType2.getTypeKey(MediaType2.RECIPE));
            if (audio != null) {
                mediaService.deleteMedia(audio, SyncOption.SYNC);
            }

            final Media video = mediaService.findVideo(recipe.getId(),
                MediaType2.getTypeKey(MediaType2.RECIPE));
            if (video != null) {
                mediaService.deleteMedia(video, SyncOption.SYNC);
            }

            // The recipe is deleted last, after its confirmed ingredients and its media are gone.
            recipeService.deleteRecipe(recipe, SyncOption.SYNC);
            return true;
        } else if (descriptor instanceof Folder) {
            final FolderService chapterService = ServiceFactory.getInstance().getFolderService();
            final CookBookService cookBookService = ServiceFactory.getInstance()
                .getCookBookService();
            // The parent cookbook is looked up before the folder is deleted, because its title is
            // needed for the check below; a null result throws at getTitle.
            final CookBook pBook = cookBookService.findCookBook(descriptor.getParentId());
            chapterService.deleteFolder((Folder)descriptor, SyncOption.SYNC);
            // Runs the title check with the parent cookbook's title and the folder's title as the
            // board name.
            checkPinterestBoards(pBook.getTitle(), descriptor.getTitle());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks up the stored Pinterest boards for a Pinterest cookbook title.
     */
    private static void checkPinterestBoards(final String cookBookTitle,
        final String pinterestBoardName) {
        // Acts only on cookbook titles that start with the fixed prefix. The rest of the title,
        // with the prefix removed and trimmed, is the board name; for example, the prefix followed
        // by " Desserts" gives "Desserts". replace removes every occurrence of the prefix, not
        // only the leading one. A null title, a title without the prefix, or an empty remainder
        // returns at once.
        if (cookBookTitle == null) {
            return;
        }

        if (!cookBookTitle.startsWith("Pinterest Recipes for")) {
            return;
        }
        final String boardName = cookBookTitle.replace("Pinterest Recipes for", "").trim();
        if (boardName.isEmpty()) {
            return;
        }

        // The stored board list is read as a string from the workbench preference store; an empty
        // value returns at once.
        final IPreferenceStore preferenceStore = PlatformUI.getPreferenceStore();
        final String pinterest = preferenceStore.getString("pinterest_boards");

        if (pinterest.isEmpty()) {
            return;
        }

    }

    /**
     * Copy an entity.
     *
     * @param source
     *            The entity to copy.
     * @param target
     *            The location to copy to.
     * @return entity id of the newly created item (if applicable).
     */
    public static Long copyItemInto(final Descriptor source,
        final Descriptor target) {
        // Two kinds of copy are supported: a folder into a cookbook, and a recipe into a folder.
        // Any other pair returns null and copies nothing.
        if (target instanceof CookBook && source instanceof Folder) {
            final CookBookService cookBookService = ServiceFactory.getInstance()
                .getCookBookService();
            final Long chapterId = source.getId();
            // The id is unboxed to long here, so a target with a null id throws
            // NullPointerException.
            final long cookBookId = target.getId();

            // The copy goes after the target's existing chapters. For example, if the highest
            // display order among its chapters is 3, the copy gets 4.0; a cookbook with no
            // chapters gives 0.
            double displayOrdinal = 0;
            if (!ServiceFactory.getInstance().getFolderService()
                .findAllFoldersWithParent(cookBookId).isEmpty()
                && ServiceFactory.getInstance().getFolderService()
                    .findAllFoldersWithParent(cookBookId) != null) {
                displayOrdinal = ServiceFactory.getInstance()
                    .getFolderService()
                    .getMaxDisplayOrderOfChapterInCookBook(cookBookId) + 1;
            }

            // A null id from the copy means no chapter was made, so no recipes are copied and null
            // is returned.
            final Long newChapterId = cookBookService.copyChapter(chapterId, cookBookId,
                displayOrdinal, SyncOption.SYNC);

            if (newChapterId == null) {
                return null;
            }

            final long parentChapterId = newChapterId.longValue();

            final RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
            final FolderService folderService = ServiceFactory.getInstance().getFolderService();
            // Recipes are read from the source chapter and copied one by one into the new chapter.
            // Each keeps its own display ordinal, so their relative order matches the source.
            final List<RecipeDescriptor> recipeDescriptors = recipeService
                .getRecipeDescriptorsByParentId(source.getId());
            for (final RecipeDescriptor recipeDesc : recipeDescriptors) {
                folderService.copyRecipe(recipeDesc.getId(), parentChapterId,
                    recipeDesc.getDisplayOrdinal(), SyncOption.SYNC);
            }
            // The value is autoboxed back to Long; it is the new chapter's id, not the id of any
            // copied recipe.
            return parentChapterId;
        } else if (target instanceof Folder && source instanceof RecipeDescriptor) {
            // The recipe copy keeps the source's display ordinal in the target folder, and the
            // returned id comes straight from the service.
            return ServiceFactory
                .getInstance()
                .getFolderService()
                .copyRecipe(source.getId(), target.getId(), source.getDisplayOrdinal(),
                    SyncOption.SYNC);
        } else {
            return null;
        }
    }

    /**
     * Creates a new, unsaved entity that fits the selection and opens it in the reused editor. A
     * home-item name creates a top-level cookbook, category or menu; any other string does
     * nothing. A cookbook selection creates a new folder in it, a recipe descriptor creates a
     * sibling recipe with the same parent, and a folder creates a recipe inside that folder. Any
     * other selection does nothing.
     */
    public static void createNewItem(final Object selection) throws PartInitException {
        if (selection instanceof String) {
            if (selection.equals("Cookbook Library")) {
                final CookBook cookBook = new CookBook();
                openItemEditor(cookBook, null, false);
            } else if (selection.equals("Categories")) {
                final Category category = new Category();
                openItemEditor(category, null, false);
            } else if (selection.equals("Menus")) {
                final Menu menu = new Menu();
                openItemEditor(menu, null, false);
            }
        } else if (selection instanceof CookBook) {
            final Folder subCookBook = new Folder();
            subCookBook.setParentDescriptor((CookBook)selection);
            subCookBook.setParentId(((CookBook)selection).getId());
            openItemEditor(subCookBook, null, false);
        } else if (selection instanceof RecipeDescriptor) {
            // RecipeDescriptor is tested before Folder, and the first matching branch wins, so a
            // selected recipe always yields a sibling recipe rather than a child.
            final Recipe recipe = RecipeHelper.getInstance().createNewRecipe();
            recipe.setParentDescriptor(((RecipeDescriptor)selection).getParentDescriptor());
            recipe.setParentId(((RecipeDescriptor)selection).getParentId());
            openItemEditor(recipe, null, false);
        } else if (selection instanceof Folder) {
            final Recipe recipe = RecipeHelper.getInstance().createNewRecipe();
            recipe.setParentDescriptor((Folder)selection);
            recipe.setParentId(((Folder)selection).getId());
            openItemEditor(recipe, null, false);
        }
    }

    /**
     * Open an editor for an item.
     *
     * @param item
     *            An item.
     * @param selection
     *            A current selection.
     * @param inNewEditor
     *            A flag to open in a new Editor
     */
    public static void openItemEditor(final Object item, final Object selection,
        final boolean inNewEditor) throws PartInitException {
        // handle home pages
        if (item instanceof String) {
            // A home-item name opens its home page. Because a String is not a Descriptor, the
            // check below then returns.
            openHomeEditor(item.toString(), inNewEditor);
        }

        // Non-descriptors, including null, stop here.
        if (!(item instanceof Descriptor)) {
            return;
        }
        final IWorkbench wB = PlatformUI.getWorkbench();
        // Needs an active workbench window and page; if either is missing, this throws
        // NullPointerException.
        final IWorkbenchPage activePage = wB.getActiveWorkbenchWindow().getActivePage();
        final Descriptor descriptor = (Descriptor)item;

        // Each editor branch follows one pattern. With inNewEditor, a new ReusableFormEditorInput
        // is marked locked and passed to an EditorManager open method; otherwise an EditorManager
        // show method is used. In both cases, navigateTo then loads the item's input into the
        // returned editor.
        if (descriptor instanceof CookBook) {
            final CookBookEditorInput input = new CookBookEditorInput((CookBook)descriptor);

            if (inNewEditor) {
                final ReusableFormEditorInput newInput = new ReusableFormEditorInput("Cookbook");
                newInput.lock(true);
                final AbstractCookBookEditor cookBookEditor = EditorManager
                    .getInstance().openCookBookEditor(newInput, input, activePage, false);
                cookBookEditor.navigateTo(input);
            } else {
                final AbstractCookBookEditor cookBookEditor = EditorManager.getInstance()
                    .showCookBook(activePage, input, false);
                cookBookEditor.navigateTo(input);
            }

        } else if (descriptor instanceof Category) {
            // Categories of type SMART_FOLDER get the smart-folder editor input; every other
            // category opens as a plain category.
            if (descriptor.getDescriptorType() == DescriptorType.SMART_FOLDER) {
                final SmartFolderEditorInput input = new SmartFolderEditorInput(
                    (Category)descriptor);
                if (inNewEditor) {
                    final ReusableFormEditorInput newInput = new ReusableFormEditorInput(
                        "Smart Folder");
                    newInput.lock(true);
                    final AbstractCookBookEditor categoryEditor = EditorManager
                        .getInstance().openSmartFolderEditor(newInput, input, activePage);
                    categoryEditor.navigateTo(input);
                } else {
                    final AbstractCookBookEditor categoryEditor = EditorManager
                        .getInstance().showSmartFolder(activePage, input, false);
                    categoryEditor.navigateTo(input);
                }
            } else {
                final CategoryEditorInput input = new CategoryEditorInput((Category)descriptor);
                if (inNewEditor) {
                    final ReusableFormEditorInput newInput = new ReusableFormEditorInput("Category");
                    newInput.lock(true);
                    final AbstractCookBookEditor categoryEditor = EditorManager
                        .getInstance().openCategoryEditor(newInput, input, activePage);
                    categoryEditor.navigateTo(input);
                } else {
                    final AbstractCookBookEditor categoryEditor = EditorManager
                        .getInstance().showCategory(activePage, input, false);
                    categoryEditor.navigateTo(input);
                }
            }
        } else if (descriptor instanceof Menu) {
            final MenuEditorInput input = new MenuEditorInput((Menu)descriptor);
            // Menus have no form editor. Opening one switches to the menu-planning perspective and
            // loads the menu into the planning view. A view closed with its own Close button is
            // shown again.
            PerspectiveManager
                .switchPerspective("com.taldelin.dralevia.ui.application.MenuPlanningPerspectiveWithView",
                    true);

            // The planning view is reused if EditorManager already has it; otherwise showView
            // creates it on the active page, which also covers a view the user had closed.
            MenuPlanningView mpv = EditorManager.getInstance().getMenuPlanningView();
            if (mpv == null) {
                mpv = (MenuPlanningView)activePage.showView("com.taldelin.dralevia.ui.views.MenuPlanningView");
            }
            mpv.setCurrentMenu(input.getMenu());

            // unminimize the view if it is minimized
            final IWorkbenchPartReference ref = activePage.getReference(mpv);
            final int state = activePage.getPartState(ref);

            // Only a minimized view is restored; maximized and normal states are left as they are.
            if (state == IWorkbenchPage.STATE_MINIMIZED) {
                activePage.setPartState(ref, IWorkbenchPage.STATE_RESTORED);
            }

        } else if (descriptor instanceof Recipe || descriptor instanceof RecipeDescriptor) {
            // A String selection means the recipe was opened from a home item. That flag becomes
            // openRecipeEditor's showNew argument, which marks the input dirty and changes what
            // the bookshelf refresh receives.
            boolean fromHomeItem = false;
            if (selection instanceof String) {
                fromHomeItem = true;
            } else {
                fromHomeItem = false;
            }

            openRecipeEditor(selection, inNewEditor, activePage, false, descriptor,
                fromHomeItem);
        } else if (descriptor instanceof Folder) {
            // The folder's parent id is passed into the chapter input alongside the folder.
            final ChapterEditorInput input = new ChapterEditorInput((Folder)descriptor,
                descriptor.getParentId());
            if (inNewEditor) {
                final ReusableFormEditorInput newInput = new ReusableFormEditorInput("Chapter");
                newInput.lock(true);
                final AbstractCookBookEditor chapterEditor = EditorManager
                    .getInstance().openChapterEditor(newInput, input, activePage);
                chapterEditor.navigateTo(input);
            } else {
                final AbstractCookBookEditor chapterEditor = EditorManager
                    .getInstance().showChapter(activePage, input, false);
                chapterEditor.navigateTo(input);
            }
        }

    }

    /**
     * Open a recipe editor.
     *
     * @param target
     *            The current selection; a Category is used as the smart parent.
     * @param inNewEditor
     *            A flag to open in a new Editor
     * @param activePage
     *            A workbench page.
     * @param force
     *            Not used.
     * @param rdesc
     *            A descriptor.
     * @param showNew
     *            Flag passed to the editor input as its dirty state
     */
    public static void openRecipeEditor(final Object target, final boolean inNewEditor,
        final IWorkbenchPage activePage, final boolean force, final Descriptor rdesc,
        final boolean showNew) throws PartInitException {

        // Resolves the descriptor to a full Recipe. A plain descriptor is loaded by id. A Recipe
        // is used as given but checked against storage. In either case, a recipe with an id but no
        // stored record shows an info dialog and nothing is opened. A Recipe whose id is null
        // passes this check, so a recipe from createNewItem can open.
        Recipe recipe = null;

        final RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();

        if (!(rdesc instanceof Recipe)) {
            recipe = recipeService.findRecipe(rdesc.getId());
            if (recipe == null) {
                Dialogs.getInstance().showInfo(
                    AppMessages.getMessage("wait"),
                    MessageFormat.format(AppMessages.getMessage("no.entity.exists"),
                        rdesc.getTitle().replace("&", "&&")),
                    PluginActivator.getDefault().getImage("app"));
                return;
            }
        } else {
            recipe = (Recipe)rdesc;
            final Recipe dbRecipe = recipeService.findRecipe(recipe.getId());
            if (recipe.getId() != null && dbRecipe == null) {
                Dialogs.getInstance().showInfo(
                    AppMessages.getMessage("wait"),
                    MessageFormat.format(AppMessages.getMessage("no.entity.exists"),
                        recipe.getTitle().replace("&", "&&")),
                    PluginActivator.getDefault().getImage("app"));
                return;
            }
        }

        Category smartParent = null;

        // Only a Category selection becomes the smart parent; any other target leaves it null.
        if (target instanceof Category) {
            smartParent = (Category)target;
        }

        final RecipeEditorInput input = new RecipeEditorInput(recipe, true, smartParent,
            recipe.getParentId());
        // The input is always marked saved, and marked dirty only when showNew is true.
        input.setDirty(showNew);
        input.setSaved(true);

        if (inNewEditor) {
            final ReusableFormEditorInput newInput = new ReusableFormEditorInput("Recipe");
            newInput.lock(true);
            EditorManager.getInstance().openRecipeEditor(newInput, input, activePage,
                recipe, false);
            // add to the Recent menu and count a view
            SmartFolderManager.getInstance().updateRecentlyViewed(recipe);
            SmartFolderManager.getInstance().countView(recipe);
        } else {
            final AbstractCookBookEditor recipeEditor = EditorManager.getInstance()
                .showRecipe(activePage, recipe, input, false);
            recipeEditor.navigateTo(input);
        }

        final BookshelfView bookshelfView = PerspectiveManager.getBookshelfView();
        if (bookshelfView != null) {
            // The bookshelf refresh gets the selection when showNew is false and Boolean.TRUE when
            // showNew is true. So opening from a home item sends TRUE, and opening from a tree
            // selection sends that selection. The refresh is skipped when the bookshelf view is
            // not open.
            bookshelfView.refreshItem(rdesc, !showNew ? target : Boolean.valueOf(showNew), false);
        }
    }

    /**
     * Open an editor for a home item.
     *
     * @param name
     *            A home item name.
     * @param inNewEditor
     *            A flag to open in a new Editor
     */
    private static void openHomeEditor(final String name, final boolean inNewEditor) throws PartInitException {
        // Each known home name maps to its own editor input and uses the same open-or-show pattern
        // as openItemEditor; an unknown name does nothing.
        final IWorkbench wB = PlatformUI.getWorkbench();
        final IWorkbenchPage activePage = wB.getActiveWorkbenchWindow().getActivePage();

        if (name.equals("Cookbook Library")) {
            final CookBookLibraryEditorInput input = new CookBookLibraryEditorInput();
            if (inNewEditor) {
                final ReusableFormEditorInput newInput = new ReusableFormEditorInput(
                    "Cookbook Library");
                newInput.lock(true);
                final AbstractCookBookEditor cookBookLibraryEditor = EditorManager
                    .getInstance().openCookBookLibraryEditor(newInput, input, activePage);
                cookBookLibraryEditor.navigateTo(input);
            } else {
                final AbstractCookBookEditor cookBookLibraryEditor = EditorManager
                    .getInstance().showCookBookLibrary(activePage, false);
                cookBookLibraryEditor.navigateTo(input);
            }
        } else if (name.equals("Categories")) {
            final CategoryHomeEditorInput input = new CategoryHomeEditorInput();
            if (inNewEditor) {
                final ReusableFormEditorInput newInput = new ReusableFormEditorInput("Categories");
                newInput.lock(true);
                final AbstractCookBookEditor categoriesEditor = EditorManager
                    .getInstance().openCategoryHomeEditor(newInput, input, activePage);
                categoriesEditor.navigateTo(input);
            } else {
                final AbstractCookBookEditor categoriesEditor = EditorManager.getInstance()
                    .showCategoryHome(activePage, false);
                categoriesEditor.navigateTo(input);
            }
        } else if (name.equals("Smart Folders")) {
            final SmartFolderHomeEditorInput input = new SmartFolderHomeEditorInput();
            if (inNewEditor) {
                final ReusableFormEditorInput newInput = new ReusableFormEditorInput("Smart Folders");
                newInput.lock(true);
                final AbstractCookBookEditor categoriesEditor = EditorManager
                    .getInstance().openSmartFolderHomeEditor(newInput, input, activePage);
                categoriesEditor.navigateTo(input);
            } else {
                final AbstractCookBookEditor categoriesEditor = EditorManager.getInstance()
                    .showSmartFolderHome(activePage, false);
                categoriesEditor.navigateTo(input);
            }
        } else if (name.equals("Menus")) {
            final MenuHomeEditorInput input = new MenuHomeEditorInput();
            if (inNewEditor) {
                final ReusableFormEditorInput newInput = new ReusableFormEditorInput("Menus");
                newInput.lock(true);
                final AbstractCookBookEditor categoriesEditor = EditorManager
                    .getInstance().openMenuHomeEditor(newInput, input, activePage);
                categoriesEditor.navigateTo(input);
            } else {
                final AbstractCookBookEditor categoriesEditor = EditorManager.getInstance()
                    .showMenuHome(activePage, false);
                categoriesEditor.navigateTo(input);
            }
        } else if (name.equals("Search")) {
            final SearchEditorInput input = new SearchEditorInput();
            // Search uses the workbench's openEditor with a fixed editor id instead of
            // EditorManager. A PartInitException there returns quietly rather than reaching the
            // caller, unlike failures in the other branches.
            try {
                activePage.openEditor(input, "com.taldelin.dralevia.ui.editors.searchEditor");
            } catch (final PartInitException e) {
                return;
            }
        }
    }

    /**
     * Get all recipe descriptors in a view.
     *
     * @param viewer
     *            A view.
     * @return A plenty of RecipeDescriptor objects.
     */
    public static List<RecipeDescriptor> getRecipeDescriptors(final TableViewer viewer) {
        // Walks the rows by index and keeps only the elements that are RecipeDescriptors, in the
        // order the table shows them. Other rows are skipped, and an empty table gives an empty
        // list.
        final List<RecipeDescriptor> recipeDescriptors = new ArrayList<RecipeDescriptor>();

        final Table table = viewer.getTable();
        final int totalCount = table.getItemCount();
        for (int i = 0; i < totalCount; ++i) {
            final Object rud = viewer.getElementAt(i);
            if (rud instanceof RecipeDescriptor) {
                recipeDescriptors.add((RecipeDescriptor)rud);
            }
        }

        return recipeDescriptors;
    }

    /**
     * Get all folders in a view.
     *
     * @param viewer
     *            A view to use.
     * @return A plenty of Chapters.
     */
    public static List<Folder> getFolders(final TableViewer viewer) {
        // Filters the table's row elements in display order in the same way, keeping only Folder
        // instances.
        final List<Folder> chapters = new ArrayList<Folder>();

        final Table table = viewer.getTable();
        final int totalCount = table.getItemCount();
        for (int i = 0; i < totalCount; ++i) {
            final Object ch = viewer.getElementAt(i);
            if (ch instanceof Folder) {
                chapters.add((Folder)ch);
            }
        }

        return chapters;
    }

    /**
     * Get all Categories in a view.
     *
     * @param viewer
     *            A view to use.
     * @return A plenty of Categories.
     */
    public static List<Category> getCategories(final TableViewer viewer) {
        // Filters the rows in the same way, keeping only Category instances in table order.
        final List<Category> cats = new ArrayList<Category>();

        final Table table = viewer.getTable();
        final int totalCount = table.getItemCount();
        for (int i = 0; i < totalCount; ++i) {
            final Object cat = viewer.getElementAt(i);
            if (cat instanceof Category) {
                cats.add((Category)cat);
            }
        }

        return cats;
    }

    /**
     * Get all CookBookDescriptors in a view.
     *
     * @param viewer
     *            A view to use.
     * @return A plenty of CookBookDescriptors.
     */
    public static List<CookBookDescriptor> getCookBookDescriptors(final TableViewer viewer) {
        // Filters the rows in the same way, keeping only CookBookDescriptor instances in table
        // order.
        final List<CookBookDescriptor> books = new ArrayList<CookBookDescriptor>();

        final Table table = viewer.getTable();
        final int totalCount = table.getItemCount();
        for (int i = 0; i < totalCount; ++i) {
            final Object book = viewer.getElementAt(i);
            if (book instanceof CookBookDescriptor) {
                books.add((CookBookDescriptor)book);
            }
        }

        return books;
    }

    /**
     * Get all Menus in a view.
     *
     * @param viewer
     *            A view to use.
     * @return A plenty of Menus.
     */
    public static List<Menu> getMenus(final TableViewer viewer) {
        // Filters the rows in the same way, keeping only Menu instances in table order.
        final List<Menu> menus = new ArrayList<Menu>();

        final Table table = viewer.getTable();
        final int totalCount = table.getItemCount();
        for (int i = 0; i < totalCount; ++i) {
            final Object menu = viewer.getElementAt(i);
            if (menu instanceof Menu) {
                menus.add((Menu)menu);
            }
        }

        return menus;
    }

    /**
     * Select a recipe in a table view.
     *
     * @param selection
     *            A selection to employ.
     * @param viewer
     *            A view to use.
     */
    public static void selectRecipeInViewer(final Object selection, final TableViewer viewer) {
        // Matches by id against each table item's data, not by object identity, so a different
        // instance of the same recipe still matches. Only the first match is selected, and the
        // true argument reveals it. A selection that is not a RecipeDescriptor, or that has no
        // matching row, leaves the viewer's selection unchanged.
        if (!(selection instanceof RecipeDescriptor)) {
            return;
        }

        final RecipeDescriptor selectedRD = (RecipeDescriptor)selection;

        for (final TableItem tableItem : viewer.getTable().getItems()) {
            final Object rd = tableItem.getData();
            if (rd instanceof RecipeDescriptor) {
                final RecipeDescriptor currentRD = (RecipeDescriptor)rd;
                // Each matching row and the selection need non-null ids, or longValue() throws.
                if (currentRD.getId().longValue() == selectedRD.getId().longValue()) {
                    viewer.setSelection(new StructuredSelection(rd), true);
                    return;
                }
            }
        }

    }

}
