/*
 * Moves chapters dropped onto a cookbook row of the library editor into that cookbook, unless it
 * already holds a like-named chapter. Each move re-parents the folder, takes it out of the
 * bookshelf tree, reloads the target cookbook there and refreshes the chapter table, in that
 * order.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.DescriptorType;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.Dialogs;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.sorting.DescriptorActions;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.BookshelfView;

import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;

class CookBookDropListener extends ViewerDropAdapter {

  private CookBookLibraryEditor editor;

  CookBookDropListener(CookBookLibraryEditor editor, Viewer viewer) {
    super(viewer);
    this.editor = editor;
  }

  public void drop(DropTargetEvent arg0) {

    // The transfer data is expected to be a List of the dragged objects.
    List sels = (List)arg0.data;

    // Only a CookBook target leads to any action; other targets are ignored.
    Object target = getCurrentTarget();

    if (target instanceof CookBook) {
      FolderService fs = ServiceFactory.getInstance().getFolderService();
      for (Object obj : sels) {
        // Types are compared by value(), so only chapter descriptors are handled and other dragged
        // items are skipped.
        if (obj instanceof Descriptor
            && ((Descriptor)obj).getContentType().value() == DescriptorType.CHAPTER
                .value()) {
          // проверяем существование главы в книге
          Descriptor des = (Descriptor)obj;
          Folder folder = fs.findFolder(des.getId());
          CookBook cb = (CookBook)target;
          if (!DescriptorActions.hasFolderNamedLike(folder, cb)) {
            // A chapter whose parent already is this cookbook is left alone.
            if (folder.getParentId().longValue() != cb.getId().longValue()) {
              // переносим главу в целевую книгу
              editor.contentActions.moveToParent((Descriptor)folder, cb.getId(),
                  (Double)null);
              // удаляем объект из дерева.
              BookshelfView bview = PerspectiveManager.getBookshelfView();
              // The bookshelf view may be closed, in which case a null tree viewer is passed.
              editor.contentActions.removeFromBookshelf(
                  folder, null, bview != null
                  ? bview.getTreeViewer()
                  : null);
              // Перечитываем дерево в редакторе книги
              editor.contentActions.reloadBookshelf(cb);
              // Пересоздаем список глав в редакторе книги назначения
              editor.chapterTable.refresh();
            }
          } else {
            // The info dialog appears once for each dragged chapter whose name clashes.
            Dialogs.getInstance().showInfo(AppMessages
                  .getMessage("wait"),
                AppMessages.getMessage("chapter.already.exists.in.book", des
                    .getTitle()), PluginActivator
                    .getDefault().getImage("app"));
            }
        }
      }
    }
  }

  /**
   * Both hooks accept everything; all filtering is done in drop.
   */
  public boolean performDrop(Object arg0) {
    return true;
  }

  public boolean validateDrop(Object arg0, int arg1, TransferData arg2) {
    return true;
  }

}
