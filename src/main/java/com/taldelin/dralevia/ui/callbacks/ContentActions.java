/*
 * Backs the bookshelf and recipe views' item actions: it extracts a zip archive, reorders items
 * dropped on a sibling, copies and pastes descriptors, moves recipes and chapters, and keeps the
 * cached shelf lists in step with the services. Reordering flows from moveDescriptorToTarget,
 * which finds the drop target's index in a service list, into a set...Ordinal method. That method
 * computes a new double ordinal from the neighbours, saves it through the service with
 * SyncOption.SYNC and then updates tree data via DescriptorActions.updateDisplayOrdinal. The add,
 * remove and reload methods edit BookshelfView's static lists (cookBooks, categories,
 * smartFolders, menus, searchResults) and RecipeView.selection, then refresh whichever tree
 * viewers are open. Services are fetched from the ServiceFactory singleton on every call, so no
 * state is kept between calls.
 */
package com.taldelin.dralevia.ui.callbacks;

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
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.MenuPlannerService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.util.Version;
import com.dralevia.ui.MediaType2;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.application.ApplicationWorkbenchWindowAdvisor;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.sorting.ContentDisplayOrdinalComparator;
import com.taldelin.dralevia.ui.sorting.DescriptorActions;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.support2.RecipeHelper;
import com.taldelin.dralevia.ui.support2.StartupController;
import com.taldelin.dralevia.ui.views.BookshelfView;
import com.taldelin.dralevia.ui.views.RecipeView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PartInitException;

/**
 * Declares no fields; every piece of state it reads or changes lives in BookshelfView's and
 * RecipeView's static members or behind the services.
 */
public class ContentActions {

    /**
     * Unzips source zip file to the given destination.
     */
    public static void unzip(String source, String destination) throws IOException {
        File file = new File(source);
        File destDir = new File(destination);
        // mkdir makes only the last path level and its result is not checked; the parent
        // directories for each extracted entry are created separately with mkdirs.
        if (!destDir.exists()) {
            destDir.mkdir();
        }

        ZipFile zipFile;
        // Opening throws an IOException when the source is missing or is not a readable zip
        // archive; by then the destination directory may already exist.
        zipFile = new ZipFile(file);

        Enumeration<?> enu = zipFile.entries();
        while (enu.hasMoreElements()) {
            enu.nextElement();
        }

        // An Enumeration cannot be rewound, so entries() is called again to walk the archive from
        // its first entry.
        enu = zipFile.entries();
        while (enu.hasMoreElements()) {
            ZipEntry zipEntry = (ZipEntry)enu.nextElement();

            String name = zipEntry.getName();

            // Entry names use '/' and may hold sub-paths such as 'img/a.jpg', so resolving against
            // destination yields nested files under it.
            File file1 = new File(destination, name);
            // skip entries that would be written outside the destination directory
            if (!file1.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
                // Example with destination /tmp/out: an entry '../x.txt' resolves to /tmp/x.txt,
                // which lacks the '/tmp/out/' prefix and is skipped; the appended separator also
                // rejects a sibling such as /tmp/outside/y, and an entry resolving to the
                // destination directory itself.
                continue;
            }
            System.out.println("Unzipping " + zipEntry.getName());
            // Runs for directory entries too: for 'a/b/' it creates only 'a', while 'b' appears
            // once a file inside it is extracted.
            file1.getParentFile().mkdirs();

            // Directory entries carry no data, so only file entries are copied.
            if (!zipEntry.isDirectory()) {
                BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                byte[] buffer = new byte[1024];
                int size;
                // FileOutputStream truncates and overwrites any file already at that path.
                FileOutputStream fos = new FileOutputStream(file1);
                BufferedOutputStream bos = new BufferedOutputStream(fos, 1024);

                // read may return fewer than 1024 bytes and returns -1 at the end of the entry, so
                // each pass writes exactly size bytes.
                while ((size = bis.read(buffer, 0, 1024)) != -1) {
                    bos.write(buffer, 0, size);
                }

                // The flush pushes out the last partial 1024-byte buffer before the output stream
                // is closed; the entry's input stream is closed after it.
                bos.flush();
                bos.close();
                bis.close();
            }
        }
        // The archive is closed once all entries are handled; each entry's streams were already
        // closed inside the loop.
        zipFile.close();
    }

    /**
     * Builds a PluginListFromBundlesInfo bound to the given listener and starts its update;
     * nothing is returned to the caller.
     */
    public static void runContextTask(ToolbarListener listener) {
        PluginListFromBundlesInfo pl = new PluginListFromBundlesInfo(listener);
        pl.startUpdate();
    }

    /**
     * Drop handler that reorders od among its siblings, with nd as the item it was dropped on. The
     * branch is chosen by instance type or by content type, so a plain descriptor of the right
     * kind is accepted; if od matches no kind nothing happens. Each branch passes search false, so
     * a drop on the first item puts od first, on a middle item just before it, and on the last
     * item after it.
     */
    public void moveDescriptorToTarget(Descriptor od, Descriptor nd) {
        // od is the dragged item, nd is the target item
        if (od instanceof Menu || od.getContentType() == DescriptorType.MENU) {
            MenuPlannerService s = ServiceFactory.getInstance().getMenuPlannerService();
            // find index of the target item
            List<Menu> menus = s.getAllMenu();
            int oi = -1;
            for (int i = 0; i < menus.size(); i++) {
                if (menus.get(i).getId().longValue() == nd.getId().longValue()) {
                    oi = i;
                    break;
                }
            }

            // When no menu has the target's id, the index falls back to 0, so the dragged menu
            // becomes the first.
            if (oi == -1) {
                oi = 0;
            }

            setMenuOrdinal(od, oi, menus, false);
        } else if (od instanceof Recipe || od instanceof RecipeDescriptor || od.getContentType() == DescriptorType.RECIPE) {
            RecipeService s = ServiceFactory.getInstance().getRecipeService();
            // Siblings are the recipes of the dragged recipe's own chapter, so this requires the
            // recipe to belong to a chapter.
            Long parentId = s.findChapterOfRecipe(od.getId()).getId();

            Collection<RecipeDescriptor> recipes = s.findAllRecipeDescsWithParent(parentId.longValue());

            // The collection is copied into a list so it can be indexed by position; the order is
            // the collection's iteration order.
            List<RecipeDescriptor> recipeList = new ArrayList<RecipeDescriptor>();

            for (RecipeDescriptor recipe : recipes) {
                recipeList.add(recipe);
            }

            // find index of the target item
            int oi = -1;
            for (int i = 0; i < recipeList.size(); i++) {
                if (recipeList.get(i).getId().longValue() == nd.getId().longValue()) {
                    oi = i;
                    break;
                }
            }

            // A target outside this chapter is not found and the index falls back to 0, placing
            // the recipe first.
            if (oi == -1) {
                oi = 0;
            }

            setRecipeOrdinal(od, oi, recipeList, false);
        } else {
            if (od instanceof CookBook || od.getContentType() == DescriptorType.COOK_BOOK) {
                CookBookService s = ServiceFactory.getInstance().getCookBookService();
                // Cookbooks have no parent, so every cookbook descriptor the service returns forms
                // the sibling list.
                List<CookBookDescriptor> cookBooks = s.findAllCookBookDescriptors();
                // find index of the target item
                int oi = -1;
                for (int i = 0; i < cookBooks.size(); i++) {
                    if (cookBooks.get(i).getId().longValue() == nd.getId().longValue()) {
                        oi = i;
                        break;
                    }
                }

                if (oi == -1) {
                    oi = 0;
                }

                setCookBookOrdinal(od, oi, cookBooks, false);
            } else if (od instanceof Category || od.getContentType() == DescriptorType.CATEGORY) {
                CategoryService s = ServiceFactory.getInstance().getCategoryService();
                // The service's categories are turned into a list by
                // CookbookActions.toCategoryList so they can be indexed.
                List<Category> categories = CookbookActions.toCategoryList(s.findAllCategories());
                // find index of the target item
                int oi = -1;
                for (int i = 0; i < categories.size(); i++) {
                    if (categories.get(i).getId().longValue() == nd.getId().longValue()) {
                        oi = i;
                        break;
                    }
                }

                if (oi == -1) {
                    oi = 0;
                }

                setCategoryOrdinal(od, oi, categories, false);
            } else if (od instanceof Folder || od.getContentType() == DescriptorType.FOLDER) {
                FolderService s = ServiceFactory.getInstance().getFolderService();

                // A chapter's siblings are the folders under the same cookbook, which is found
                // from the dragged folder's id.
                Long cookbookId = s.findCookBookForFolder(od.getId()).getId();
                Set folders = s.findAllFoldersWithParent(cookbookId.longValue());
                List<Folder> folderList = CookbookActions.toFolderList(folders);
                // find index of the target item
                int oi = -1;
                for (int i = 0; i < folderList.size(); i++) {
                    if (folderList.get(i).getId().longValue() == nd.getId().longValue()) {
                        oi = i;
                        break;
                    }
                }

                // As in the other branches, a target that is not a chapter of this cookbook yields
                // index 0.
                if (oi == -1) {
                    oi = 0;
                }

                setChapterOrdinal(od, oi, folderList, false);
            }
        }
    }

    /**
     * Opens new editor of desired type with given desciptor
     *
     * @param obj Descriptor
     */
    public static void openEditor(Object obj) {
        // A PartInitException from opening the new item's editor is printed and otherwise
        // swallowed, so the caller gets no sign of failure.
        try {
            DescriptorActions.createNewItem(obj);
        } catch (PartInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies one descriptor into another.
     * <p>A menu is duplicated under a new name.<br>
     * If t instanceOf Cookbook, the folder s is copied into it; an existing chapter with the same name may be replaced after confirmation.<br>
     * If t instanceOf Folder, the recipe s is copied into it; an existing recipe with the same name may be replaced after confirmation.</p>
     *
     * @param s Source descriptor
     * @param t Destination
     * @return id of the copy, or null if nothing was copied
     */
    public static Long pasteDescriptor(Descriptor s, Descriptor t, boolean askForOverwrite) {
        // The menu check comes first, so a menu source is duplicated whatever t is, and t is not
        // used for it.
        if (s instanceof Menu) {
            // paste menu
            MenuPlannerService menuPlannerService = ServiceFactory.getInstance().getMenuPlannerService();

            Menu source = menuPlannerService.getMenu(s.getId());

            String name = "";
            // Tries suffixes 1 to 100 and keeps the first title no menu has: for 'Dinner' with
            // 'Dinner 1' taken, the copy is named 'Dinner 2'. If all 100 are taken the loop ends
            // with 'Dinner 100' as the name.
            for (int i = 1; i <= 100; i++) {
                name = source.getTitle() + " " + i;
                Menu existing = menuPlannerService.findMenuByName(name);
                if (existing == null) {
                    break;
                }
            }

            // The menu is fetched a second time to get an object for the copy; its id and uuid are
            // cleared before upsert, and the id of the returned menu is what the caller gets.
            Menu copy = menuPlannerService.getMenu(source.getId());
            copy.setId(null);
            copy.setUuid(null);
            copy.setTitle(name);


            // The list is new but holds the source's Ingredient instances, whose ids are cleared
            // before they are attached to the copy.
            List<Ingredient> incs = new ArrayList<Ingredient>(source.getIngredients());
            for (Ingredient i : incs) {
                i.setId(null);
            }
            copy.setIngredients(incs);

            Menu m = menuPlannerService.upsert(copy, SyncOption.SYNC);
            return m.getId();
        } else if (t instanceof CookBook) { // copy folder inside cookbook
            // Only a folder can be pasted into a cookbook; any other source returns null and
            // copies nothing.
            if (!(s instanceof Folder)) {
                return null;
            }

            CookBook cookbookDest = (CookBook) t;

            FolderService folderService = ServiceFactory.getInstance().getFolderService();
            Folder fromSource = (Folder) s;
            // check same name exists, then delete prior copying
            if (askForOverwrite) {
                Folder sameNamed = folderService.findChapterByName(fromSource.getTitle(), cookbookDest.getId());
                if (sameNamed != null) {
                    // openQuestion blocks until the user answers; declining returns null without
                    // copying, while accepting deletes the same-named chapter before the copy is
                    // made.
                    boolean confirm = MessageDialog.openQuestion(null, AppMessages.getMessage("already.exists"), AppMessages.getMessage("replace.chapter.warn"));
                    if (!confirm) {
                        return null;
                    } else {
                        // delete it
                        folderService.deleteFolder(sameNamed, SyncOption.SYNC);
                    }
                }
            }

            // create folder of this copy
            return DescriptorActions.copyItemInto(s, t);
        } else if (t instanceof Folder) { // copy recipe inside folder
            // Only recipe descriptors are pasted into a folder; any other source falls through to
            // the final null.
            if (s instanceof RecipeDescriptor) {
                Folder destFolder = (Folder) t;
                RecipeService r = ServiceFactory.getInstance().getRecipeService();

                // check same name exists, then delete prior copying
                if (askForOverwrite) {
                    // The same-name lookup covers only the destination chapter, so an equally
                    // named recipe in another chapter never triggers the question.
                    RecipeDescriptor descriptor = r.findRecipesNameForGivenChapterId(s.getTitle(), destFolder.getId());
                    if (descriptor != null) {
                        // The title is passed to the message so the dialog names the recipe that
                        // would be replaced.
                        boolean confirm = MessageDialog.openQuestion(null, AppMessages.getMessage("already.exists", descriptor.getTitle()) , AppMessages.getMessage("replace.recipe.warn"));
                        if (!confirm) {
                            return null;
                        } else {
                            // delete the recipe's media
                            MediaService mediaService = ServiceFactory.getInstance().getMediaService();

                            // delete image
                            Media image = mediaService.findImage(descriptor.getId(), MediaType2.getCode(MediaType2.RECIPE));
                            // Each media kind is looked up by the existing recipe's id and the
                            // RECIPE media type code and deleted only when present; all media go
                            // before the recipe record itself.
                            if (image != null) {
                                mediaService.deleteMedia(image, SyncOption.SYNC);
                            }

                            // delete audio
                            Media audio = mediaService.findAudio(descriptor.getId(), MediaType2.getCode(MediaType2.RECIPE));
                            if (audio != null) {
                                mediaService.deleteMedia(audio, SyncOption.SYNC);
                            }

                            // delete video
                            Media video = mediaService.findVideo(descriptor.getId(), MediaType2.getCode(MediaType2.RECIPE));
                            if (video != null) {
                                mediaService.deleteMedia(video, SyncOption.SYNC);
                            }

                            // delete recipe
                            r.deleteRecipe(descriptor, SyncOption.SYNC);
                        }
                    }
                }

                // create recipe of this copy
                return DescriptorActions.copyItemInto(s, t);
            }
        }
        // Reached when t is neither a cookbook nor a folder, or when a folder target receives a
        // non-recipe source.
        return null;
    }

    /**
     * Moves a Recipe to a Folder or a Folder to a Cookbook
     *
     * @param descriptor Descriptor to be moved
     * @param destFolderId Destination ID
     * @param calculatedOrdinal New display ordinal, or null to keep the current one
     */
    public static void moveToParent(Descriptor descriptor, Long destFolderId, Double calculatedOrdinal) {
        // destFolderId is the target chapter for a recipe and the target cookbook for a folder; a
        // null calculatedOrdinal keeps the current ordinal. Any other descriptor type is ignored.
        if (descriptor instanceof RecipeDescriptor) {
            FolderService folderService = ServiceFactory.getInstance().getFolderService();
            folderService.moveRecipe(descriptor.getId(), destFolderId, calculatedOrdinal == null ? descriptor.getDisplayOrdinal() : calculatedOrdinal.doubleValue(), SyncOption.SYNC);
        } else if (descriptor instanceof Folder) {
            CookBookService cookBookService = ServiceFactory.getInstance().getCookBookService();
            cookBookService.moveChapter(descriptor.getId(), destFolderId, calculatedOrdinal == null ? descriptor.getDisplayOrdinal() : calculatedOrdinal.doubleValue(), SyncOption.SYNC);
        }
    }

    /**
     * Adds a new recipe to the DB
     *
     * @param r The Recipe to import.
     * @param folderId The id of folder
     */
    public static Long addRecipeToFolder(Recipe r, long folderId) {
        // Returns null without saving when the recipe already has a non-zero id or the trial limit
        // is reached; otherwise it returns what RecipeHelper.importRecipe returns.
        RecipeService rc = ServiceFactory.getInstance().getRecipeService();
        // check if already exists in db
        if (r.getId() != null && r.getId().longValue() != 0) {
            return null;
        }

        // check trial limitaion
        if (ApplicationWorkbenchWindowAdvisor.trialMode && rc.getNumberOfTrialRecipesCreated() >= 400) {
            // In trial mode the import is refused once 400 or more trial recipes exist: with 399
            // created the import proceeds, with 400 the upgrade dialog is shown instead.
            StartupController.getInstance().showUpgradeDialog();
            return null;
        }

        FolderService folderService = ServiceFactory.getInstance().getFolderService();
        // The folder is looked up by id and handed to the import as found.
        return RecipeHelper.getInstance().importRecipe(r, folderService.findFolder(Long.valueOf(folderId)));
    }

    public static void openEditorWithFlag(Object obj, Object container, boolean isFromToolbar) {
        try {
            // isFromToolbar and container are passed through unchanged; as in openEditor, a
            // PartInitException is only printed.
            DescriptorActions.openItemEditor(obj, container, isFromToolbar);
        } catch (PartInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds an item to the shelf caches that the bookshelf tree shows, then refreshes the given
     * viewer when one is passed. o names the shelf or parent: for categories its toString must be
     * exactly 'Categories' or 'Smart Folders', and any other string adds nothing. Folders need a
     * CookBook in o, recipes a Folder.
     */
    public static void addToBookshelf(Descriptor d, Object o, final TreeViewer treeViewer) {
        // Cookbook Shelf
        if (d instanceof CookBook) {
            CookBook s = (CookBook) d;
            // A null content is replaced by an empty list so later code can iterate it and add
            // chapters or recipes to it.
            if (s.getContent() == null) {
                s.setContent(new ArrayList<Content>());
            }

            // The cached list keeps this exact instance, which the remove and reload methods later
            // find again by id.
            BookshelfView.cookBooks.add(s);

            if (treeViewer != null) {
                treeViewer.refresh();
            }

        }
        // Category Shelf
        else if (d instanceof Category && o.toString().equals("Categories")) {
            Category s = (Category) d;
            if (s.getContent() == null) {
                s.setContent(new ArrayList<Content>());
            }

            BookshelfView.categories.add(s);

            if (treeViewer != null) {
                treeViewer.refresh();
            }

        }
        // Smart Folder Shelf    
        else if (d instanceof Category && o.toString().equals("Smart Folders")) {
            // Smart folders are Category objects kept in their own list, told apart from ordinary
            // categories only by o.
            Category s = (Category) d;
            if (s.getContent() == null) {
                s.setContent(new ArrayList<Content>());
            }

            BookshelfView.smartFolders.add(s);

            if (treeViewer != null) {
                treeViewer.refresh();
            }

        }
        // Menu Shelf
        else if (d instanceof Menu) {
            // Menus are cached without a content list, so nothing needs initialising.
            Menu m = (Menu) d;
            BookshelfView.menus.add(m);
            if (treeViewer != null) {
                treeViewer.refresh();
            }
        } else if (d instanceof Folder && o instanceof CookBook) {
            // Add Folder to Cookbook
            CookBook c = (CookBook) o;

            // Matches by id because o may be a different instance from the cookbook on the shelf;
            // if none matches, nothing is added but the viewer still refreshes.
            for (CookBook cb : BookshelfView.cookBooks) {
                if (cb.getId().longValue() != c.getId().longValue()) {
                    continue;
                }
                RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();

                Folder f = (Folder) d;

                // The chapter is loaded with its recipes so it appears with content; a fresh list
                // is assigned in both cases.
                List<Recipe> recipes = recipeService.findRecipesByChapterId(f.getId());
                if (recipes.isEmpty()) {
                    f.setContent(new ArrayList<Content>());
                } else {
                    f.setContent(new ArrayList<Content>(recipes));
                }
                cb.getContent().add(f);
                // Re-sorting by display ordinal puts the new chapter in its ordered place instead
                // of at the end of the list.
                Collections.sort(cb.getContent(), new ContentDisplayOrdinalComparator());

                break;
            }

            if (treeViewer != null) {
                treeViewer.refresh();
            }
        } else if (d instanceof RecipeDescriptor && o instanceof Folder) {

            // A recipe added to a folder is not inserted into any cache; the views are only
            // refreshed, and only when the folder's cookbook is found.
            FolderService folderService = ServiceFactory.getInstance().getFolderService();
            Folder f = (Folder) o;
            CookBook cb = folderService.findCookBookForFolder(f.getId());
            if (cb == null) {
                return;
            }
            if (treeViewer != null) {
                treeViewer.refresh();
            }

            RecipeView rv = PerspectiveManager.getRecipeView();
            if (rv != null) {
                rv.getTreeViewer().refresh();
            }
        }


    }

    /**
     * Removes an item from the shelf caches by id, clears RecipeView.selection when it points into
     * the removed item, and refreshes the views. For a recipe, o tells where it was removed from:
     * the 'Search' list, a cookbook or a folder. Each removal made while looping over a list is
     * followed at once by a break or labelled jump, so that loop never takes another step over the
     * changed list.
     */
    @SuppressWarnings("unchecked")
    public static void removeFromBookshelf(Descriptor d, Object o, final TreeViewer treeViewer) {
        if (d instanceof CookBook) {
            for (CookBook c : BookshelfView.cookBooks) {
                if (c.getId().longValue() != d.getId().longValue()) {
                    continue;
                }

                // Removing inside the for-each over the same list works only because the loop
                // breaks right after; taking another step would throw
                // ConcurrentModificationException.
                BookshelfView.cookBooks.remove(c);

                if (treeViewer != null) {
                    treeViewer.refresh();
                }
                // A selected chapter belonging to the removed cookbook is deselected; categories
                // are excluded from this check.
                if (RecipeView.selection instanceof Folder && !(RecipeView.selection instanceof Category) && RecipeView.selection != null) {
                    if (((Folder) RecipeView.selection).getParentId().longValue() == c.getId().longValue()) {
                        RecipeView.selection = null;
                    }
                }

                RecipeView rv = PerspectiveManager.getRecipeView();
                if (rv != null) {
                    rv.getTreeViewer().refresh();
                }

                break;
            }

        } else if (d instanceof Menu) {
            // Menus have no children, so no selection check is needed before the refresh.
            for (Menu m : BookshelfView.menus) {
                if (m.getId().longValue() != d.getId().longValue()) {
                    continue;
                }

                BookshelfView.menus.remove(m);
                if (treeViewer != null) {
                    treeViewer.refresh();
                }
                break;
            }

        } else if (d instanceof Category) {
            for (Category c : BookshelfView.categories) {
                if (c.getId().longValue() != d.getId().longValue()) {
                    continue;
                }

                BookshelfView.categories.remove(c);

                if (treeViewer != null) {
                    treeViewer.refresh();
                }

                // The selection is cleared only when it is a child of the removed category (a
                // top-level category has no parent id).
                if (RecipeView.selection instanceof Category && d.getId().equals(((Category) RecipeView.selection).getParentId())) {
                    RecipeView.selection = null;
                }

                RecipeView rv = PerspectiveManager.getRecipeView();
                if (rv != null) {
                    rv.getTreeViewer().refresh();
                }

                break;
            }

        } else if (d instanceof RecipeDescriptor) {

            // Search removal drops the recipe from BookshelfView.searchResults and from the recipe
            // view's rows, tells open search editors, and returns without touching the other
            // shelves.
            if (o == "Search") {
                RecipeView rv = PerspectiveManager.getRecipeView();
                if (rv != null) {
                    TreeItem[] items = rv.getTreeViewer().getTree().getItems();
                    // Only top-level tree items are scanned; items without data are skipped and
                    // the data of every other item is cast to RecipeDescriptor.
                    for (TreeItem tt : items) {
                        if (tt.getData() == null) {
                            continue;
                        }

                        if (((RecipeDescriptor) tt.getData()).getId().longValue() == d.getId().longValue()) {
                            BookshelfView.searchResults.remove(tt.getData());
                            rv.getTreeViewer().remove(tt.getData());

                            // update search editors
                            EditorManager.getInstance().updateSearchEditors((RecipeDescriptor) d);

                            break;
                        }
                    }
                }
                return;
            }

            // find cookbook

            FolderService folderService = ServiceFactory.getInstance().getFolderService();

            Folder f = null;
            // With a cookbook as o, the recipe's chapter is found through the recipe's parent id;
            // otherwise o must be the chapter itself.
            if (o instanceof CookBook) {
                Long parentId = d.getParentId();
                f = folderService.findFolder(parentId);
            } else {
                f = (Folder) o;
            }

            if (o == null) {
                return;
            }

            // Walks cookbook, chapter and recipe on the shelf to drop the cached recipe; the label
            // lets a match in the innermost loop leave all of them.
            outerloop:
            for (CookBook c : BookshelfView.cookBooks) {
                if (c.getId().longValue() != f.getParentId().longValue()) {
                    continue;
                }
                // Each entry of a cookbook's content is treated as a Folder.
                for (Content f1 : c.getContent()) {
                    if (((Folder) f1).getId().longValue() != f.getId().longValue()) {
                        continue;
                    }

                    // A chapter with loaded content has the recipe removed from that list; a
                    // chapter with null content has its recipe removed from the recipe view rows
                    // instead, if that view shows the chapter.
                    if (((Folder) f1).getContent() != null) {
                        for (Content f2 : ((Folder) f1).getContent()) {
                            if (((RecipeDescriptor) f2).getId().longValue() != d.getId().longValue()) {
                                continue;
                            }

                            ((Folder) f1).getContent().remove(f2);
                            if (treeViewer != null) {
                                treeViewer.refresh();
                            }

                            break outerloop;
                        }
                    } else {
                        // if the folder is currently shown in the recipe view, remove the recipe there also
                        RecipeView rv = PerspectiveManager.getRecipeView();
                        if (rv != null) {
                            if (RecipeView.selection instanceof Folder) {
                                if (((Folder) RecipeView.selection).getId().longValue() == ((Folder) f1).getId().longValue()) {
                                    TreeItem[] items = rv.getTreeViewer().getTree().getItems();
                                    for (TreeItem tt : items) {
                                        if (tt.getData() == null) {
                                            continue;
                                        }
                                        if (((RecipeDescriptor) tt.getData()).getId().longValue() == d.getId().longValue()) {
                                            rv.getTreeViewer().remove(tt.getData());
                                            if (treeViewer != null) {
                                                treeViewer.refresh();
                                            }
                                        }
                                    }

                                    break outerloop;
                                }
                            }
                            // Also covers o being a CookBookDescriptor whose id equals the
                            // selected folder's id, removing the recipe's row from the view in the
                            // same way.
                            if (o instanceof CookBookDescriptor) {
                                if (RecipeView.selection instanceof Folder) {
                                    if (((Folder) RecipeView.selection).getId().longValue() == ((CookBookDescriptor) o).getId().longValue()) {
                                        TreeItem[] items = rv.getTreeViewer().getTree().getItems();
                                        for (TreeItem tt : items) {
                                            if (tt.getData() == null) {
                                                continue;
                                            }
                                            if (((RecipeDescriptor) tt.getData()).getId().longValue() == d.getId().longValue()) {
                                                rv.getTreeViewer().remove(tt.getData());
                                                if (treeViewer != null) {
                                                    treeViewer.refresh();
                                                }
                                            }
                                        }

                                        break outerloop;
                                    }
                                }
                            }
                        }

                        // After the matching chapter is handled this leaves the chapter loop, and
                        // the next break stops the cookbook loop after the first cookbook with the
                        // folder's parent id.
                        break;
                    }

                    break;
                }
            }

            // The recipe is also taken out of every category, then every smart folder, whose
            // cached content holds it; each inner loop stops after one removal and moves on to the
            // next category.
            for (Category c : BookshelfView.categories) {
                for (Content f1 : c.getContent()) {
                    if (((RecipeDescriptor) f1).getId().longValue() != d.getId().longValue()) {
                        continue;
                    }
                    c.getContent().remove(f1);
                    if (treeViewer != null) {
                        treeViewer.refresh();
                    }
                    break;
                }
            }

            for (Category c : BookshelfView.smartFolders) {
                for (Content f2 : c.getContent()) {
                    if (((RecipeDescriptor) f2).getId().longValue() != d.getId().longValue()) {
                        continue;
                    }
                    c.getContent().remove(f2);
                    if (treeViewer != null) {
                        treeViewer.refresh();
                    }
                    break;
                }
            }

        } else if (d instanceof Folder) {
            // Remove Folder from Cookbook
            for (CookBook cb : BookshelfView.cookBooks) {
                // Only the cookbook named by the folder's parent id is searched, and the outer
                // loop stops after it whether or not the folder was found.
                if (cb.getId().longValue() != d.getParentId().longValue()) {
                    continue;
                }

                for (Content f : cb.getContent()) {
                    if (((Folder) f).getId().longValue() != d.getId().longValue()) {
                        continue;
                    }
                    cb.getContent().remove(f);

                    if (treeViewer != null) {
                        treeViewer.refresh();
                    }

                    // When the removed chapter is the one shown in the recipe view, its content
                    // list is emptied and the selection dropped, so the refreshed view no longer
                    // lists its recipes.
                    if (RecipeView.selection instanceof Folder && !(RecipeView.selection instanceof Category)) {
                        if (((Folder) RecipeView.selection).getId().longValue() == ((Folder) f).getId().longValue()) {
                            if (((Folder) RecipeView.selection).getContent() != null) {
                                ((Folder) RecipeView.selection).getContent().clear();
                            }
                            RecipeView.selection = null;
                        }
                    }

                    RecipeView rv = PerspectiveManager.getRecipeView();
                    if (rv != null) {
                        rv.getTreeViewer().refresh();
                    }

                    break;
                }

                break;
            }

        }
    }

    /**
     * Removes the recipe from the cached category whose id matches category. After a removal,
     * continue outerloop moves on to the next category, so the changed list is not iterated
     * further; every cached category with that id loses the recipe.
     */
    public static void removeRecipeFromCategory(Category category, RecipeDescriptor d, TreeViewer treeViewer) {
        outerloop:
        for (Category c : BookshelfView.categories) {
            if (c.getId().longValue() != category.getId().longValue()) {
                continue;
            }

            for (Content f2 : c.getContent()) {
                if (((RecipeDescriptor) f2).getId().longValue() != d.getId().longValue()) {
                    continue;
                }
                c.getContent().remove(f2);
                if (treeViewer != null) {
                    treeViewer.refresh();
                }
                continue outerloop;
            }
        }
    }

    /**
     * Re-reads part of the shelf from the services after its data changed, then refreshes both
     * views. A cookbook reloads its chapters and their recipes into the cached instance and
     * reorders all cached cookbooks; a category rebuilds the whole categories shelf; a folder
     * reloads every chapter of its cookbook. Other descriptor types do nothing.
     */
    public void reloadBookshelf(Descriptor d) {
        if (d instanceof CookBook) {

            CookBookService cookService = ServiceFactory.getInstance().getCookBookService();

            FolderService folderService = ServiceFactory.getInstance().getFolderService();
            RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();

            for (CookBook c : BookshelfView.cookBooks) {
                if (c.getId().longValue() != d.getId().longValue()) {
                    continue;
                }

                // The new chapter list is built first and then swapped into the existing content
                // list with clear and addAll, so the cached CookBook keeps its own list object.
                List<Content> content = new ArrayList<Content>();
                for (Folder f : folderService.findAllFoldersWithParent(c.getId())) {
                    List<Recipe> recipes = recipeService.findRecipesByChapterId(f.getId());
                    if (recipes.isEmpty()) {
                        f.setContent(new ArrayList<Content>());
                    } else {
                        f.setContent(new ArrayList<Content>(recipes));
                    }
                    content.add(f);
                }
                if (content.isEmpty()) {
                    content = new ArrayList<Content>();
                } else {
                    content = new ArrayList<Content>(content);
                }

                c.getContent().clear();
                c.getContent().addAll(content);
            }

            // update display ordinal of cookbooks
            Set<CookBook> cookBooks = cookService.findAllCookBooks();
            // The first pass copies each service cookbook's display ordinal onto the cached
            // cookbook with the same id; service cookbooks with no cached match are skipped.
            cookBookLoop:
            for (CookBook cb : cookBooks) {
                Iterator<CookBook> iterator = BookshelfView.cookBooks.iterator();
                while (iterator.hasNext()) {
                    CookBook cookb = iterator.next();
                    if (cookb.getId().longValue() != cb.getId().longValue()) {
                        continue;
                    }
                    cookb.setDisplayOrdinal(cb.getDisplayOrdinal());
                    continue cookBookLoop;
                }
            }

            // Second pass moves each cached cookbook to the position it has in the service set's
            // iteration order. Cookbooks missing from the cache do not advance index.
            int index = 0;
            for (CookBook cb : cookBooks) {
                CookBook ccb = null;
                Iterator<CookBook> iterator = BookshelfView.cookBooks.iterator();
                while (iterator.hasNext()) {
                    CookBook cookb = iterator.next();
                    if (cookb.getId().longValue() != cb.getId().longValue()) {
                        continue;
                    }
                    ccb = cookb;
                    break;
                }
                if (ccb == null) {
                    continue;
                }
                // Example with service order A, B, C and cache C, A, B: A is at 1, moved to 0
                // giving A, C, B; B is at 2, moved to 1 giving A, B, C; C is already at 2.
                if (BookshelfView.cookBooks.indexOf(ccb) != index) {
                    BookshelfView.cookBooks.remove(ccb);
                    BookshelfView.cookBooks.add(index, ccb);
                }

                index++;
            }

            refreshViews();
        } else if (d instanceof Category) {

            // Cached categories are dropped and replaced by the objects the service returns; d's
            // own fields are not used here, only its type.
            BookshelfView.categories.clear();

            CategoryService categoryService = ServiceFactory.getInstance().getCategoryService();
            RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();

            for (Category cat : categoryService.findAllCategories()) {
                final List<Recipe> recipes = recipeService.getRecipesFromCategoryId(cat.getId());
                if (recipes.isEmpty()) {
                    cat.setContent(new ArrayList<Content>());
                } else {
                    cat.setContent(new ArrayList<Content>(recipes));
                }
                BookshelfView.categories.add(cat);
            }

            refreshViews();
        } else if (d instanceof Folder) {
            FolderService folderService = ServiceFactory.getInstance().getFolderService();
            RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();

            // Finds the cached cookbook owning the folder by its parent id; if it is not on the
            // shelf the method returns without refreshing.
            CookBook cb = null;
            Iterator<CookBook> iterator = BookshelfView.cookBooks.iterator();
            while (iterator.hasNext()) {
                CookBook c = iterator.next();
                if (c.getId().longValue() != ((Folder) d).getParentId().longValue()) {
                    continue;
                }
                cb = c;
                break;
            }

            if (cb == null) {
                return;
            }

            // content is reassigned for each folder, so each chapter gets its own list; the
            // variable is reused after the loop for the chapter list.
            Set<Folder> folders = folderService.findAllFoldersWithParent(cb.getId());
            List<Content> content = new ArrayList<Content>();
            for (Folder f : folders) {
                List<Recipe> recipes = recipeService.findRecipesByChapterId(f.getId());
                if (recipes.isEmpty()) {
                    content = new ArrayList<Content>();
                } else {
                    content = new ArrayList<Content>(recipes);
                }

                f.setContent(content);

                // If the recipe view shows this chapter, its selected instance is updated in place
                // with the fresh recipes, when it has a content list, and with the fresh ordinal,
                // because it may be a different object from the reloaded one.
                if (RecipeView.selection instanceof Folder && !(RecipeView.selection instanceof Category)) {
                    if (((Folder) RecipeView.selection).getId().longValue() == f.getId().longValue()) {
                        if (((Folder) RecipeView.selection).getContent() != null) {
                            ((Folder) RecipeView.selection).getContent().clear();
                            ((Folder) RecipeView.selection).getContent().addAll(content);
                        }
                        ((Folder) RecipeView.selection).setDisplayOrdinal(f.getDisplayOrdinal());
                    }
                }
            }

            if (folders.isEmpty()) {
                content = new ArrayList<Content>();
            } else {
                content = new ArrayList<Content>(folders);
            }

            // Chapters go into the cookbook in the set's iteration order, with no sort by display
            // ordinal applied.
            cb.getContent().clear();
            cb.getContent().addAll(content);

            refreshViews();
        }
    }

    /**
     * Refreshes whichever of the bookshelf and recipe trees are open; the recipe view's part name
     * gets its top-level item count only when Version.isVersion12() is true, otherwise 0.
     */
    private static void refreshViews() {
        BookshelfView bv = PerspectiveManager.getBookshelfView();
        if (bv != null) {
            bv.getTreeViewer().refresh();
        }

        RecipeView rv = PerspectiveManager.getRecipeView();
        if (rv != null) {
            rv.getTreeViewer().refresh();
            rv.updatePartName(Version.isVersion12() ? rv.getTreeViewer().getTree().getItemCount() : 0);
        }
    }

    /**
     * Sets the display ordinal of a recipe for the given position in the list and saves it.
     */
    public static void setRecipeOrdinal(Descriptor d, int index, List<RecipeDescriptor> selectionOrList, boolean seearch) {
        // Places d at position index by giving it an ordinal below the first item, midway between
        // neighbours, or above the last. Example with ordinals 1, 2, 3: index 0 gives 0; index 1
        // gives 1.5; index 2, the last, gives 4 when seearch is false but 2.5 when true; index 3
        // or more gives 4. A null or empty list gives 0.
        if (selectionOrList != null && !selectionOrList.isEmpty()) {
            if (index == 0) {
                d.setDisplayOrdinal(selectionOrList.get(0).getDisplayOrdinal() - 1);
            } else if ((index != selectionOrList.size() - 1 && index < selectionOrList.size()) || (seearch & index < selectionOrList.size())) {
                d.setDisplayOrdinal((selectionOrList.get(index - 1).getDisplayOrdinal() + selectionOrList.get(index).getDisplayOrdinal()) / 2);
            } else {
                d.setDisplayOrdinal(selectionOrList.get(selectionOrList.size() - 1).getDisplayOrdinal() + 1);
            }
        } else {
            d.setDisplayOrdinal(0d);
        }

        RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();

        // The recipe is re-read by id and given the new ordinal before saving, so the saved object
        // is the service's descriptor rather than d.
        RecipeDescriptor rd = recipeService.findRecipeDescriptor(d.getId());
        rd.setDisplayOrdinal(d.getDisplayOrdinal());
        // update db
        recipeService.updateDisplayOrderForRecipe(rd.getDisplayOrdinal(), rd, SyncOption.SYNC);

        // update treeitem data
        Folder chapter = recipeService.findChapterOfRecipe(rd.getId());

        // The recipe's chapter is passed along so the tree data under that chapter can take the
        // new ordinal.
        DescriptorActions.updateDisplayOrdinal(rd, chapter);
    }

    /**
     * Sets the display ordinal of a chapter for the given position in the list and saves it.
     */
    public static void setChapterOrdinal(Descriptor d, int index, List<Folder> selectionOrList, boolean search) {
        // Same placement rule as setRecipeOrdinal: below the first, midpoint between index-1 and
        // index, or last plus one, with search choosing the midpoint for the last index.
        if (selectionOrList != null && !selectionOrList.isEmpty()) {
            if (index == 0) {
                d.setDisplayOrdinal(selectionOrList.get(0).getDisplayOrdinal() - 1);
            } else if ((index != selectionOrList.size() - 1 && index < selectionOrList.size()) || (search & index < selectionOrList.size())) {
                d.setDisplayOrdinal((selectionOrList.get(index - 1).getDisplayOrdinal() + selectionOrList.get(index).getDisplayOrdinal()) / 2);
            } else {
                d.setDisplayOrdinal(selectionOrList.get(selectionOrList.size() - 1).getDisplayOrdinal() + 1);
            }
        } else {
            d.setDisplayOrdinal(0d);
        }
        // update db
        FolderService folderService = ServiceFactory.getInstance().getFolderService();
        // The folder is re-read by id and its new ordinal saved; its cookbook is then found so the
        // tree data under it can be updated.
        Folder folder = folderService.findFolder(d.getId());
        folder.setDisplayOrdinal(d.getDisplayOrdinal());
        folderService.updateChapterDisplayOrder(folder, folder.getDisplayOrdinal(), SyncOption.SYNC);

        // update treeitem data
        CookBook cookBook = folderService.findCookBookForFolder(folder.getId());
        DescriptorActions.updateDisplayOrdinal(folder, cookBook);
    }

    /**
     * Sets the display ordinal of a cookbook for the given position in the list and saves it.
     */
    public static void setCookBookOrdinal(Descriptor d, int index, List<CookBookDescriptor> selectionOrList, boolean search) {
        // Same placement rule as the other ordinal setters; the list holds cookbook descriptors,
        // whose ordinals are read but not changed.
        if (selectionOrList != null && !selectionOrList.isEmpty()) {
            if (index == 0) {
                d.setDisplayOrdinal(selectionOrList.get(0).getDisplayOrdinal() - 1);
            } else if ((index != selectionOrList.size() - 1 && index < selectionOrList.size()) || (search & index < selectionOrList.size())) {
                d.setDisplayOrdinal((selectionOrList.get(index - 1).getDisplayOrdinal() + selectionOrList.get(index).getDisplayOrdinal()) / 2);
            } else {
                d.setDisplayOrdinal(selectionOrList.get(selectionOrList.size() - 1).getDisplayOrdinal() + 1);
            }
        } else {
            d.setDisplayOrdinal(0d);
        }

        CookBookService cookBookService = ServiceFactory.getInstance().getCookBookService();
        CookBook cookBook = cookBookService.findCookBook(d.getId());
        cookBook.setDisplayOrdinal(d.getDisplayOrdinal());
        cookBookService.updateCookbookDisplayOrder(cookBook, cookBook.getDisplayOrdinal(), SyncOption.SYNC);

        // Cookbooks have no parent on the shelf, so null is passed as the container.
        DescriptorActions.updateDisplayOrdinal(cookBook, null);
    }

    /**
     * Sets the display ordinal of a category for the given position in the list and saves it.
     */
    public static void setCategoryOrdinal(Descriptor d, int index, List<Category> selectionOrList, boolean search) {
        // Same placement rule as the other ordinal setters, applied to categories.
        if (selectionOrList != null && !selectionOrList.isEmpty()) {
            if (index == 0) {
                d.setDisplayOrdinal(selectionOrList.get(0).getDisplayOrdinal() - 1);
            } else if ((index != selectionOrList.size() - 1 && index < selectionOrList.size()) || (search & index < selectionOrList.size())) {
                d.setDisplayOrdinal((selectionOrList.get(index - 1).getDisplayOrdinal() + selectionOrList.get(index).getDisplayOrdinal()) / 2);
            } else {
                d.setDisplayOrdinal(selectionOrList.get(selectionOrList.size() - 1).getDisplayOrdinal() + 1);
            }
        } else {
            d.setDisplayOrdinal(0d);
        }

        CategoryService categoryService = ServiceFactory.getInstance().getCategoryService();
        Category category = categoryService.findCategory(d.getId());
        category.setDisplayOrdinal(d.getDisplayOrdinal());
        categoryService.updateCategoryDisplayOrder(category, category.getDisplayOrdinal(), SyncOption.SYNC);

        // As with cookbooks, categories sit at the top of their shelf and get a null container.
        DescriptorActions.updateDisplayOrdinal(category, null);
    }

    /**
     * Sets the display ordinal of a menu for the given position in the list and saves it.
     */
    public static void setMenuOrdinal(Descriptor d, int index, List<Menu> selectionOrList, boolean search) {
        // Same placement rule as the other ordinal setters, applied to menus.
        if (selectionOrList != null && !selectionOrList.isEmpty()) {
            if (index == 0) {
                d.setDisplayOrdinal(selectionOrList.get(0).getDisplayOrdinal() - 1);
            } else if ((index != selectionOrList.size() - 1 && index < selectionOrList.size()) || (search & index < selectionOrList.size())) {
                d.setDisplayOrdinal((selectionOrList.get(index - 1).getDisplayOrdinal() + selectionOrList.get(index).getDisplayOrdinal()) / 2);
            } else {
                d.setDisplayOrdinal(selectionOrList.get(selectionOrList.size() - 1).getDisplayOrdinal() + 1);
            }
        } else {
            d.setDisplayOrdinal(0d);
        }

        MenuPlannerService menuPlannerService = ServiceFactory.getInstance().getMenuPlannerService();
        Menu menu = menuPlannerService.getMenu(d.getId());
        menu.setDisplayOrdinal(d.getDisplayOrdinal());
        // Menus are saved with a full updateMenu call rather than a display-order-only update as
        // the other kinds use.
        menuPlannerService.updateMenu(menu, SyncOption.SYNC);

        DescriptorActions.updateDisplayOrdinal(menu, null);

    }

    /**
     * Saves the display ordinal of the given descriptor.
     */
    public static void saveDescriptorOrdinal(Descriptor descriptor) {
        // Saves the ordinal already set on the descriptor, with no placement computation; a
        // descriptor matching none of the types is ignored.
        if (descriptor instanceof Menu) {
            MenuPlannerService menuPlannerService = ServiceFactory.getInstance().getMenuPlannerService();
            menuPlannerService.updateMenu((Menu) descriptor, SyncOption.SYNC);
        } else if (descriptor instanceof Recipe || descriptor instanceof RecipeDescriptor) {
            RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
            // The cast requires a Recipe argument to also be a RecipeDescriptor.
            recipeService.updateDisplayOrderForRecipe(descriptor.getDisplayOrdinal(), ((RecipeDescriptor) descriptor), SyncOption.SYNC);
        } else if (descriptor instanceof Category) {
            CategoryService categoryService = ServiceFactory.getInstance().getCategoryService();
            categoryService.updateCategoryDisplayOrder((Category) descriptor, descriptor.getDisplayOrdinal(), SyncOption.SYNC);
        } else if (descriptor instanceof CookBook) {
            CookBookService cookBookService = ServiceFactory.getInstance().getCookBookService();
            cookBookService.updateCookbookDisplayOrder((CookBook) descriptor, descriptor.getDisplayOrdinal(), SyncOption.SYNC);
        } else if (descriptor instanceof Folder) {
            FolderService folderService = ServiceFactory.getInstance().getFolderService();
            folderService.updateChapterDisplayOrder((Folder) descriptor, descriptor.getDisplayOrdinal(), SyncOption.SYNC);
        }

    }


    /**
     * Shows a chapter whose content changed: its recipes are read again and it is selected in
     * the bookshelf, so the recipe view lists them.
     */
    public void openFolder(Folder folder) {
        // Returns early when the bookshelf view is not open or folder is null; otherwise the
        // element is refreshed first and then selected.
        BookshelfView view = PerspectiveManager.getBookshelfView();
        if (view == null || folder == null) {
            return;
        }
        view.refreshElement(folder, null);
        view.selectElement(folder, null, false);
    }
}
