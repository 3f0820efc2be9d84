/*
 * Runnable that renumbers the display ordinals of the rows in the owning chapter editor's recipe
 * table and reports an indeterminate task to the given progress monitor. It reaches the editor
 * through the owner's adapter field, so that chain of references must be set before run is called.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.NotificationService;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.TableItem;

class CategorySortTask implements Runnable {
   private SortCategoriesRunnable owner;
   private final IProgressMonitor progressMonitor;
   
   CategorySortTask(SortCategoriesRunnable sortRunnable, IProgressMonitor monitor) {
      owner = sortRunnable; 
      progressMonitor = monitor;  
   }
   
   @Override
   public void run() {
      // A total of -1 marks the work as unknown in length, since the reorder has no fixed step
      // count to report.
      progressMonitor.beginTask("Sorting Categories", -1);
      TableItem[] items = owner.adapter.editor.recipeViewer.getTable().getItems();
      if (items.length == 0) {
         NotificationService.getInstance().showInfo(AppMessages.getMessage("sort.categories.title"), 
                                                    AppMessages.getMessage("sort.categories.msg"), 
                                                    owner.adapter.editor.categoryImage);
         return;
      } 
      CookbookActions.reorderDisplayOrdinals(owner.adapter.editor.recipeViewer, owner.adapter.editor.selectionState, false);
      progressMonitor.done();    
   }
}
