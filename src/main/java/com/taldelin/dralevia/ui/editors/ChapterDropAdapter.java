/*
 * Moves recipes dropped onto a chapter row into that chapter. For each dropped recipe descriptor,
 * it loads the recipe and checks the chapter for a recipe with a similar name. On a clash it shows
 * an info dialog. If there is no clash and the recipe belongs to another chapter, it moves the
 * recipe there, takes it out of the bookshelf tree, reloads the editor's bookshelf for that
 * chapter and updates the editor's recipe list. All the work happens in drop.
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
import com.dralevia.ui.Dialogs;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.sorting.DescriptorActions;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.BookshelfView;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;

/**
 * Поддержка drop'а рецептов у глав.
 */
class ChapterDropAdapter extends ViewerDropAdapter {

  private CookBookLibraryEditor editor;

  ChapterDropAdapter(CookBookLibraryEditor editor, Viewer viewer) {
    super(viewer);
    this.editor = editor;
  }

  /**
   * drop is overridden without calling super, so the dropped data is handled here directly.
   */
  public void drop(DropTargetEvent arg0) {

    // The data is cast to a List, matching the drag source listeners, which put the
    // getSelectedItems result into event.data.
    List sels = (List)arg0.data;

    // The target is the element under the cursor as tracked by ViewerDropAdapter. Anything other
    // than a Folder makes the whole drop do nothing.
    Object target = getCurrentTarget();

    if (target instanceof Folder) {
      RecipeService rs = ServiceFactory.getInstance().getRecipeService();
      for (Object obj : sels) {
        // Only descriptors whose content type value equals RECIPE's value are handled; other
        // dropped objects are skipped silently.
        if (obj instanceof Descriptor
            && ((Descriptor)obj).getContentType().value() == DescriptorType.RECIPE
                .value()) {
          // проверяем существование рецепта в главе
          Descriptor des = (Descriptor)obj;
          Recipe recipe = rs.findRecipe(des.getId());
          Folder cb = (Folder)target;
          // The name check runs first. Only the no-clash branch goes on to compare parents.
          if (!DescriptorActions.hasRecipeNamedLike((Descriptor)obj, cb)) {
            // The ids are compared as primitive longs, not as Long objects. When the recipe's
            // parent already equals the target, nothing happens and no message is shown.
            if (recipe.getParentId().longValue() != cb.getId().longValue()) {
              // переносим рецепт в целевую главу
              editor.contentActions.moveToParent((Descriptor)recipe, cb.getId(),
                  (Double)null);
              // удаляем объект из дерева.
              BookshelfView bview = PerspectiveManager.getBookshelfView();
              // The recipe is removed from the bookshelf tree with a null parent; a null viewer is
              // passed when the bookshelf view is not open.
              editor.contentActions.removeFromBookshelf(
                  recipe, null, bview != null
                  ? bview.getTreeViewer()
                  : null);
              // Перечитываем дерево в редакторе книги
              editor.contentActions.reloadBookshelf(cb);
              // Пересоздаем список рецептов в редакторе книги назначения
              if (editor.recipeTable.getInput() instanceof List) {
                // The recipe table's input list is changed in place, and only when the input is a
                // List.
                List lst = (List)editor.recipeTable.getInput();
                // удаляем целевой рецепт из списка текущего представления
                for (Iterator i = lst.iterator(); i.hasNext();) {
                  RecipeDescriptor rd = (RecipeDescriptor)i.next();
                  // The loop stops right after list.remove, because going on with the same
                  // iterator after a direct removal would fail.
                  if (rd.getId().longValue() == recipe.getId().longValue()) {
                    lst.remove(rd);
                    break;
                  }
                }
                // добавляем рецепты в список выделенной главы заново
                List sels2 = CookBookLibraryEditor.getSelectedItems(editor, editor.chapterTable);
                for (Object o : sels2) {
                  if (o instanceof Folder) {
                    Folder f = (Folder)o;
                    if (f.getId().longValue() == cb.getId().longValue()) {
                      // добавляем найденные рецепты в список представленных
                      Set rs2 = rs.findAllRecipeDescsWithParent(f
                          .getId());
                      // The list is cleared first, so the recipe removed above, or any stale
                      // entries, do not stay next to the reloaded set.
                      lst.clear();
                      lst.addAll(rs2);
                    }
                  }
                }
                // обновить представление
                editor.recipeTable.refresh();
              }
            }
          } else {
            // This branch covers a name clash in the target chapter; the drop of this recipe is
            // refused with a message.
            Dialogs.getInstance().showInfo(AppMessages
                .getMessage("wait"), AppMessages.getMessage(
                "recipe.exists.in.chapter", des.getTitle()),
                PluginActivator.getDefault().getImage("app"));
          }
        }
      }
    }
  }

  /**
   * It always reports success, because drop handles the data and never calls this method.
   */
  public boolean performDrop(Object arg0) {
    return true;
  }

  /**
   * It accepts every target and transfer type; drop itself ignores non-Folder targets and
   * non-recipe items.
   */
  public boolean validateDrop(Object arg0, int arg1, TransferData arg2) {
    return true;
  }

}
