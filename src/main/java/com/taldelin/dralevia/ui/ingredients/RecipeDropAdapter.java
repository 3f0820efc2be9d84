/*
 * Accepts recipes dropped onto the ingredient table and puts their content into the recipe editor.
 * validateDrop accepts every drop and marks the recipe view dirty. drop then reads each recipe
 * descriptor in the dropped list. It either attaches the recipe to the ingredient under the
 * pointer or adds all of the recipe's ingredients through RecipeHelper, and then flags the editor
 * as modified.
 */
package com.taldelin.dralevia.ui.ingredients;

import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.DescriptorType;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.dralevia.ui.Dialogs;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.support2.RecipeHelper;
import com.taldelin.dralevia.ui.views.RecipeView;

import java.util.List;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.graphics.Image;

/**
 * Drop adapter that adds dropped recipes to a recipe editor.
 */
public final class RecipeDropAdapter
   extends ViewerDropAdapter {
   private RecipeEditor editor;

   public RecipeDropAdapter( final Viewer viewer, RecipeEditor editor ) {
      super( viewer );
      this.editor = editor;
   }

   @Override
   public boolean validateDrop(final Object target, final int operation,
      final TransferData transferType) {
      // The recipe view may be null, in which case there is nothing to mark dirty.
      RecipeView recipeView = PerspectiveManager.getRecipeView();

      if (recipeView != null ) {
         //Mark the recipe view dirty.
         recipeView.markDirty(true);
      }

      // Every drop is accepted, and filtering happens later in drop by descriptor type.
      return true;
   }

   /**
    * Returns true without changing anything. The dropped data is handled in drop.
    */
   public boolean performDrop(final Object object) {
      return true;
   }

   @Override
   public void drop(final DropTargetEvent event) {
      Descriptor descriptor;
      Ingredient target;
      RecipeDescriptor recipeDescriptor;
      TableViewer v = editor.getIngredientViewer();
      Recipe recipe = editor.getRecipe();
      Image recipeImage = PluginActivator.getDefault().getImage("recipe");
      RecipeService recipeService = ServiceFactory.getInstance()
            .getRecipeService();

      // Only List payloads are read. Any other data leaves the editor unchanged.
      if (event.data instanceof List) {
         List<?> transfers = (List<?>) event.data;

         for(Object obj : transfers) {
            if (obj instanceof Descriptor) {
               descriptor = (Descriptor)obj;

               // Descriptors of other content types are skipped without any message.
               if (descriptor.getContentType() != null &&
                  descriptor.getContentType() == DescriptorType.RECIPE ) {
                  recipeDescriptor = recipeService.findRecipeDescriptor(descriptor.getId());

                  // A recipe cannot be dropped into itself. The check is skipped when the editor's
                  // recipe has no id yet.
                  if (recipe.getId() != null &&
                     recipeDescriptor.getId().longValue() == recipe.getId().longValue() ) {
                     Dialogs.getInstance().showInfo(AppMessages.getMessage( "wait" ),
                     AppMessages.getMessage( "recipe.self.embed.warn" ), recipeImage );
                     // This return stops the whole drop, so later items in the list are ignored,
                     // while items handled earlier stay added.
                     return;
                  }

                  // getCurrentTarget gives the table element under the drop point, or something
                  // other than an Ingredient when the drop misses a row.
                  Object currentTarget = this.getCurrentTarget();

                  if (currentTarget instanceof Ingredient) {
                     target = (Ingredient) currentTarget;

                     //If the ingredient contains a resolved ingredient
                     //the entire recipe is added.
                     if (target.getFood() != null &&
                         target.getFood().getId() != null ) {
                        RecipeHelper.getInstance()
                           .addIngredientsFromRecipe(recipeDescriptor, editor);
                     } else {
                        // If the target row has no resolved food, the full recipe is looked up and
                        // attached to it. The row is then refreshed and opened in column 0.
                        target.setRecipeDescriptor(recipeService.findRecipe(recipeDescriptor.getId()));
                        v.refresh();
                        v.editElement(target, 0);
                     }
                  } else {
                     RecipeHelper.getInstance().addIngredientsFromRecipe(recipeDescriptor, editor);
                  }

                  // Runs once for each recipe descriptor handled.
                  editor.setModified( true );
               }
            }
         }
      }
   }
}
