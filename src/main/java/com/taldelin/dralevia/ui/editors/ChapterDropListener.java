/*
 * Drop handler that moves dragged recipes into the editor's chapter. For each recipe descriptor in
 * the dropped list it skips name clashes and recipes already in this chapter, then reparents the
 * recipe, moves it between folders in the bookshelf tree, reopens the chapter editor and refreshes
 * the recipe view. After each move it reloads the editor's recipe set from the database so the
 * table shows the chapter's current children.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.DescriptorType;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.util.Version;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.sorting.DescriptorActions;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.BookshelfView;
import com.taldelin.dralevia.ui.views.RecipeView;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;

class ChapterDropListener extends DropTargetAdapter {
   private ChapterEditor editor;
   
   ChapterDropListener(ChapterEditor theEditor) {
      editor = theEditor;
   }
   
   /* (non-Javadoc)
    * @see org.eclipse.swt.dnd.DropTargetListener#drop(org.eclipse.swt.dnd.DropTargetEvent)
    */
   public void drop(DropTargetEvent event) {     
      // Drops are ignored until the chapter exists in the database, because every later step uses
      // editor.chapter.getId() as the new parent.
      if (!editor.existsInDatabase) {
         return;
      }   
      
      Recipe recipe = null;
      Descriptor desc = null;
      List eventData = (List)event.data;
      RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
      
      for (Object data : eventData) {
         if (data instanceof Descriptor) {
            desc = (Descriptor)data;
            // Only recipe descriptors are processed; other content types and entries that are not
            // descriptors fall through to the continue statements.
            if (desc.getContentType().value() == DescriptorType.RECIPE.value()) {
               recipe = recipeService.findRecipe(desc.getId());
            } else {
               continue;
            }
         } else {
            continue;
         }
      
         /* don't want to add duplicate or to the same parent */
         if (DescriptorActions.hasRecipeNamedLike(desc, editor.chapter)) {
            NotificationService.getInstance().showInfo(AppMessages.getMessage("wait"), 
                                                       AppMessages.getMessage("recipe.exists.in.chapter", desc.getTitle()), 
                                                       PluginActivator.getDefault().getImage("app"));
            continue;
         } else if (recipe.getParentId().longValue() == editor.chapter.getId().longValue()) {
            continue;
         }
      
         editor.helper.moveToParent((Descriptor) recipe, editor.chapter.getId(), (Double) null);
         FolderService folderService = ServiceFactory.getInstance().getFolderService();
         BookshelfView bookshelf = PerspectiveManager.getBookshelfView();
         // The bookshelf tree viewer is passed as null whenever the bookshelf view is not open.
         editor.helper.removeFromBookshelf(recipe, folderService.findFolder(recipe.getParentId()),
                                           (bookshelf != null) ? bookshelf.getTreeViewer() : null);
         
         editor.helper.addToBookshelf(recipe, editor.chapter, (bookshelf != null) ? bookshelf.getTreeViewer() : null);
         
         editor.helper.openEditor(editor.chapter);
         RecipeView view = PerspectiveManager.getRecipeView();
         if (view != null) {
            view.getTreeViewer().refresh();
            // The tree's item count is sent only on version 12; on other versions 0 is passed
            // instead.
            view.updatePartName((Version.isVersion12()) ? view.getTreeViewer().getTree().getItemCount() : 0);
         }
         
         /* maintain the recipes */
         Set descs = recipeService.findAllRecipeDescsWithParent(editor.chapter.getId());
         // The set is rebuilt from the database after every moved recipe, not once after the loop
         // finishes.
         editor.recipes.clear();
         editor.recipes.addAll(descs);
         editor.recipeViewer.refresh();
      }
   }
}
