/*
 * Moves one step back or forward through the bookshelf and opens the item reached. Each call
 * builds a flat list with collectItems and finds the selected item in it with indexOfItem. It may
 * rebuild the list so that a neighbouring chapter's recipes are included or the step leaves the
 * open cookbook. It then opens the neighbour: a recipe descriptor through
 * DescriptorActions.openRecipeEditor with its parent folder, anything else through the shared
 * handler. The list is read at call time from static state: the recipe view's tree,
 * RecipeView.selection and BookshelfView.cookBooks.
 */
package com.taldelin.dralevia.ui.sorting;

import com.taldelin.dralevia.core.model.Content;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.CookBookDescriptor;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.callbacks.ContentActions;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.BookshelfView;
import com.taldelin.dralevia.ui.views.RecipeView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Moves to the previous or next item of the bookshelf and opens it.
 */
public final class TreeNavigator {

  /**
   * Shared by selectPrevious and selectNext to open every item that is not a plain recipe
   * descriptor, such as a cookbook or chapter.
   */
  private static ContentActions handler = new ContentActions();

  /**
   * The elements of the recipe view in the order it shows them (the recipes of the open list,
   * e.g. search results or a smart folder); empty when the view is not open.
   */
  private static List shownRecipeItems() {
    List items = new ArrayList();
    RecipeView recipeView = PerspectiveManager.getRecipeView();
    if (recipeView == null) {
      return items;
    }
    // Only the tree's top-level items are read, in display order, and each one's data is its model
    // element.
    for (TreeItem treeItem : recipeView.getTreeViewer().getTree().getItems()) {
      items.add(treeItem.getData());
    }
    return items;
  }

  /**
   * Builds the flat list of items to navigate through: the items of the
   * opened book, the tree items of the selected cookbook, or all cookbooks
   * with their chapters and recipes.
   */
  private static List collectItems(boolean isSingleBookOpened,
      CookBook cookBook,
      Descriptor selectedItem) {

    List items = new ArrayList();

    if (isSingleBookOpened == true) {

      items.addAll(shownRecipeItems());

      return items;

    } else if (cookBook != null) {

      List sortedResult = new ArrayList();

      // The result holds the recipe view's items only when its selection is a cookbook whose id
      // matches a bookshelf entry; otherwise it is empty, and the callers stop at index -1.
      for (CookBookDescriptor bookDescriptor : BookshelfView.cookBooks) {

        items.add(bookDescriptor);

        RecipeView recipeView = PerspectiveManager.getRecipeView();

        if ((recipeView != null)
            && (RecipeView.selection instanceof CookBook)) {

          if (((CookBook) RecipeView.selection).getId().longValue()
              == bookDescriptor.getId().longValue()) {

            TreeItem[] treeItems = recipeView.getTreeViewer().getTree()
                .getItems();

            for (TreeItem treeItem : treeItems) {

              sortedResult.add((Content) treeItem.getData());

            }

          }

        }

      }

      return sortedResult;

    }

    // Library mode starts with this text entry, which indexOfItem matches by text, so index 0 is
    // never a descriptor and stepping back from the first cookbook reaches it.
    items.add("Cookbook Library");

    RecipeService recipeService;
    Folder folder;

    Long lastParentId = null;

    // lastParentId names the one chapter whose unloaded recipes may be fetched: the chapter of a
    // selected recipe, or a selected folder that is not a cookbook descriptor.
    if ((selectedItem != null) && (selectedItem instanceof RecipeDescriptor)) {

      recipeService = ServiceFactory.getInstance().getRecipeService();
      folder = recipeService.findChapterOfRecipe(selectedItem.getId());

      if (folder != null) {
        lastParentId = folder.getId();
      }

    } else if ((selectedItem != null) && (selectedItem instanceof Folder)
        && ((selectedItem instanceof CookBookDescriptor) == false)) {

      lastParentId = selectedItem.getId();

    }

    // The resulting order is each cookbook, then each of its chapters followed by that chapter's
    // recipes, e.g. Library, Book A, Chapter 1, r1, r2, Chapter 2, Book B.
    for (CookBook cookBook2 : BookshelfView.cookBooks) {

      items.add(cookBook2);

      List chapterContent;

      Content c;

      for (Iterator contentIterator = cookBook2.getContent().iterator(); contentIterator.hasNext();) {
        c = (Content) contentIterator.next();

        if (c instanceof Folder) {

          folder = ((Folder) c);

          items.add(folder);

          chapterContent = folder.getContent();

          // recipes of a chapter that is not loaded yet are fetched
          // only for the chapter of the selected item
          if ((chapterContent == null) && (lastParentId != null)
              && (lastParentId.longValue() == folder.getId().longValue())) {

            // Fetched recipes come from a Set, so their order within the chapter is whatever the
            // set's iterator yields.
            recipeService = ServiceFactory.getInstance()
                .getRecipeService();

            Set recipeDescriptors = recipeService
                .findAllRecipeDescsWithParent(folder.getId());

            for (Iterator recipeIterator = recipeDescriptors.iterator(); recipeIterator
                .hasNext();) {

              RecipeDescriptor descriptor = (RecipeDescriptor) recipeIterator.next();

              items.add(descriptor);

            }

          } else if (chapterContent != null) {

            Iterator chapterIterator;
            Content c2;

            for (chapterIterator = chapterContent.iterator(); chapterIterator.hasNext();) {
              c2 = (Content) chapterIterator.next();

              // Loaded chapters add only their recipe descriptors; nested folders are not entered.
              if (c2 instanceof RecipeDescriptor) {

                items.add((RecipeDescriptor) c2);

              }

            }

          }

        }

      }

    }

    return items;

  }

  /**
   * Opens the item before selected. cookBook is set only when a recipe that is not a menu is
   * selected while the recipe view shows a cookbook, which switches collectItems to that
   * cookbook's list.
   */
  public static void selectPrevious(Object selected,
      boolean isSingleBookOpened,
      Descriptor selectedItem) {

    boolean hasCookbookBeenCrossed = false;

    CookBook cookBook = null;

    RecipeView recipeView = PerspectiveManager.getRecipeView();

    if ((selected instanceof RecipeDescriptor) && ((selected instanceof Menu) == false)
        && (recipeView != null) && (RecipeView.selection instanceof CookBook)) {

      cookBook = (CookBook) RecipeView.selection;

    }

    List items = collectItems(isSingleBookOpened, cookBook, selectedItem);
    int currentIndex = indexOfItem(selected, items);

    if (currentIndex == -1) {
      return;
    }

    // we have crossed cookbooks if the index of the item
    // is the first one in the old list

    if ((cookBook != null) && (currentIndex == 0)) {

      // At the open cookbook's first recipe the step leaves it: the library list is used, and the
      // target becomes the cookbook itself, because its index is taken later without a decrement.
      items = collectItems(isSingleBookOpened, null, selectedItem);
      hasCookbookBeenCrossed = true;

    }

    // find out the index

    if ((selected instanceof CookBook) || (selected instanceof CookBookDescriptor)) {

      currentIndex = ((hasCookbookBeenCrossed == true)
        ? indexOfItem(cookBook, items)
        : indexOfItem(selected, items));

      // For a selected cookbook, the entry before it is the previous cookbook's last chapter. The
      // check below excludes index 0, the library entry.
      currentIndex--;

      if ((currentIndex > 0) && (currentIndex < items.size())) {

        Object o = items.get(currentIndex);

        if ((o instanceof Folder) && ((o instanceof CookBookDescriptor) == false)) {

          // Rebuilding with that chapter as the selected item loads its recipes, so the later step
          // back lands on its last recipe, e.g. from Book B back to r2 of Chapter 2.
          items = collectItems(isSingleBookOpened, cookBook, (Folder) o);

        }

      }

    } else if (selected instanceof Folder) {

      // if the item before the selected folder is a folder, rebuild the
      // list with that folder's recipes included

      currentIndex = ((hasCookbookBeenCrossed == true)
        ? indexOfItem(cookBook, items)
        : indexOfItem(selected, items));

      // Requires a real entry before the folder, past the library entry at 0. If that entry is a
      // chapter, its recipes are loaded so the step back lands on its last recipe.
      if (currentIndex > 1 && items.size() > 2) {

        Object o = items.get(currentIndex - 1);

        if (o instanceof Folder) {

          items = collectItems(isSingleBookOpened, cookBook, (Folder) o);

        }

      }

    }

    // Looked up again because a rebuilt list can hold more items before the selected one.
    currentIndex = ((hasCookbookBeenCrossed == true)
      ? indexOfItem(cookBook, items)
      : indexOfItem(selected, items));

    if (currentIndex == -1) {
      return;
    }

    // After crossing, the index already points at the cookbook, which is the target.
    if (hasCookbookBeenCrossed == false) {

      currentIndex--;

    }

    // Stepping back from index 0 gives -1, which opens nothing.
    if ((currentIndex >= items.size()) || (currentIndex < 0)) {
      return;
    }

    Object item = items.get(currentIndex);

    // Recipe descriptors open in the recipe editor under the parent folder found by their parent
    // id. Menus are excluded here and go to the handler.
    if ((item instanceof RecipeDescriptor) && ((item instanceof Menu) == false)) {

      IWorkbenchPage page = PlatformUI.getWorkbench()
          .getActiveWorkbenchWindow().getActivePage();

      FolderService folderService = ServiceFactory.getInstance()
          .getFolderService();

      try {

        DescriptorActions.openRecipeEditor(
          folderService
              .findFolder(((RecipeDescriptor) item).getParentId()),
          false, page, false, (Descriptor) item,
          isSingleBookOpened);

      } catch (PartInitException e) {

        // If the editor fails to open, the error is only printed and navigation ends.
        e.printStackTrace();

      }

    } else {

      handler.openEditorWithFlag(item, null, false);

    }

  }

  /**
   * Opens the item after selected, using the same cookBook rule as selectPrevious.
   */
  public static void selectNext(Object selected,
      boolean isSingleBookOpened,
      Descriptor selectedItem) {

    boolean hasCookbookBeenCrossed = false;

    CookBook cookBook = null;

    RecipeView recipeView = PerspectiveManager.getRecipeView();

    if ((selected instanceof RecipeDescriptor) && ((selected instanceof Menu) == false)
        && (recipeView != null) && (RecipeView.selection instanceof CookBook)) {

      cookBook = (CookBook) RecipeView.selection;

    }

    Descriptor currentItem = selectedItem;

    // A selected chapter is passed as the selected item so its recipes are loaded and the next
    // item is its first recipe.
    if (selected instanceof Folder
        && ((selected instanceof CookBookDescriptor) == false)) {

      currentItem = (Folder) selected;

    }

    List items = collectItems(isSingleBookOpened, cookBook, currentItem);
    int currentIndex = indexOfItem(selected, items);

    if (currentIndex == -1) {
      return;
    }

    // we have crossed cookbooks if the index of the item
    // is the last one in the old list

    if ((cookBook != null) && (currentIndex == (items.size() - 1))) {

      // At the open cookbook's last recipe the library list replaces it, and the search restarts
      // from the cookbook's own position.
      items = collectItems(isSingleBookOpened, null, selectedItem);
      hasCookbookBeenCrossed = true;

    }

    currentIndex = ((hasCookbookBeenCrossed == true)
      ? indexOfItem(cookBook, items)
      : indexOfItem(selected, items));

    if (currentIndex == -1) {
      return;
    }

    // When crossed, the loop below skips past the cookbook's chapters and recipes, e.g. Book A,
    // Chapter 1, r1, Book B reaches Book B.
    currentIndex++;

    // After crossing, the target is the next cookbook, not the open cookbook's own chapters.
    while ((hasCookbookBeenCrossed == true) && (currentIndex < items.size())
        && ((items.get(currentIndex) instanceof CookBook) == false)) {
      currentIndex++;
    }

    // Past the end, e.g. when no cookbook follows, nothing opens.
    if ((currentIndex >= items.size()) || (currentIndex < 0)) {
      return;
    }

    Object item = items.get(currentIndex);

    if ((item instanceof RecipeDescriptor) && ((item instanceof Menu) == false)) {

      IWorkbenchPage page = PlatformUI.getWorkbench()
          .getActiveWorkbenchWindow().getActivePage();

      FolderService folderService = ServiceFactory.getInstance()
          .getFolderService();

      try {

        DescriptorActions.openRecipeEditor(
          folderService
              .findFolder(((RecipeDescriptor) item).getParentId()),
          false, page, false, (Descriptor) item,
          isSingleBookOpened);

      } catch (PartInitException e) {

        e.printStackTrace();

      }

    } else {

      handler.openEditorWithFlag(item, null, false);

    }

  }

  /**
   * Finds a String by its text or a Descriptor by its id in the list.
   */
  private static int indexOfItem(Object object,
      List items) {

    // Strings, used for the library entry, are matched by text.
    if (object instanceof String) {

      for (Object item : items) {

        if ((item instanceof String)
            && object.toString().equals(item.toString())) {

          return items.indexOf(item);

        }

      }

    }

    if ((object instanceof Descriptor) == false) {
      return -1;
    }

    for (Object item : items) {

      // Descriptors match by numeric id rather than by equals, and the first entry in list order
      // with that id is returned.
      if ((item instanceof Descriptor)
          && ((Descriptor) object).getId().longValue() ==
                      ((Descriptor) item).getId().longValue()) {

        return items.indexOf(item);

      }

    }

    return -1;

  }

}
