/*
 * Turns the host's current recipe link into a Recipe for a drag. A link to the local openrecipe
 * endpoint loads the stored recipe by its rid, nulls its ingredient ids and attaches the stored
 * image path; any other link goes through CaptureHandler with the host browser. dragStart and
 * dragSetData each build the recipe anew, reset its id to 0, default a null title to the link and
 * publish it in the static RssPinnable.currentRecipe; dragFinished clears the link.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.DescriptorType;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.ui.commands.CaptureHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

class RecipeDragSource extends DragSourceAdapter {

    /*====================================================*/

    private RssPinnable host;

    /*====================================================*/

    RecipeDragSource(RssPinnable host) {
        this.host = host;
    }
    
    /*====================================================*/

    public void dragSetData(DragSourceEvent event) {

        // Same guard as dragStart; returning here leaves event.data unset.
        if (host.recipeName == null || host.recipeName.isEmpty()) {
            return;
        } 
        
        Recipe recipe = null;

        if (host.recipeName.contains("localhost:5918/openrecipe")) {
            
            String itemId = host.recipeName.substring(host.recipeName.indexOf("?rid=") + 5);
            long recipeId = Long.valueOf(itemId);
            recipe = ServiceFactory.getInstance().getRecipeService().findRecipe(recipeId);
            if (recipe != null) {
                Collection<Ingredient> ingredients = recipe.getIngredients();
                List<Ingredient> newIngredients = new ArrayList<Ingredient>();
                for (Ingredient ingredient : ingredients) {
                    // Ids are nulled in place on the loaded ingredients, so the dragged recipe
                    // carries none.
                    ingredient.setId(null);
                    newIngredients.add(ingredient);
                }
                recipe.setIngredients(newIngredients);

                MediaService mediaService = ServiceFactory.getInstance().getMediaService();
                // The lookup uses the stored recipe id, so it must run before the id is reset to 0
                // below.
                Media media = mediaService.findImage(recipe.getId(), 4L);
                // An image is attached only when a media record with data exists.
                if (media != null && media.getMediaData() != null) {
                    File file = FileSupport.getMediaFile(media.getUuid());
                    recipe.setImageurl(file.getAbsolutePath());
                }
            } else {
                // An id with no stored recipe clears the name and supplies no data.
                host.recipeName = "";
                event.doit = false;
                return;
            }
            
        } else {
            
            recipe = CaptureHandler.captureRecipe(host.browser, host.recipeName);
        }

        // Reset only after the image lookup, which needed the real id.
        recipe.setId(0L);
        if (recipe.getTitle() == null) {
            recipe.setTitle(host.recipeName);
        }
        recipe.setContentType(DescriptorType.RECIPE);
        ArrayList<Recipe> list = new ArrayList<>();
        list.add(recipe);
        // dragSetData hands over a one-element list, whereas dragStart stores the bare Recipe in
        // event.data.
        event.data = list;
        RssPinnable.currentRecipe = recipe;
    }

    /*====================================================*/

    @Override
    public void dragFinished(DragSourceEvent event) {
        // Cleared after every drag, dropped or not, so the next drag needs a fresh link.
        host.recipeName = "";
        super.dragFinished(event);
    }
    
    /*====================================================*/

    @Override
    public void dragStart(DragSourceEvent event) {
        
        if (host.recipeName == null || host.recipeName.isEmpty()) {
            // Vetoing here stops the drag from starting at all when no link is set.
            event.doit = false;
            return;
        } 
        
        if (host.recipeName == null || host.recipeName.isEmpty()) {
            return;
        } 
        
        Recipe recipe = null;

        if (host.recipeName.contains("localhost:5918/openrecipe")) {
            
            String itemId = host.recipeName.substring(host.recipeName.indexOf("?rid=") + 5);
            long recipeId = Long.valueOf(itemId);
            recipe = ServiceFactory.getInstance().getRecipeService().findRecipe(recipeId);
            if (recipe != null) {
                Collection<Ingredient> ingredients = recipe.getIngredients();
                List<Ingredient> newIngredients = new ArrayList<Ingredient>();
                for (Ingredient ingredient : ingredients) {
                    ingredient.setId(null);
                    newIngredients.add(ingredient);
                }
                recipe.setIngredients(newIngredients);

                MediaService mediaService = ServiceFactory.getInstance().getMediaService();
                Media media = mediaService.findImage(recipe.getId(), 4L);
                if (media != null && media.getMediaData() != null) {
                    File file = FileSupport.getMediaFile(media.getUuid());
                    recipe.setImageurl(file.getAbsolutePath());
                }
            } else {
                // An unknown rid also clears the link, so later drag attempts are refused until a
                // new link arrives.
                host.recipeName = "";
                event.doit = false;
                return;
            }
            
        } else {
            
            recipe = CaptureHandler.captureRecipe(host.browser, host.recipeName);
            if (recipe.getImageurl() == null || recipe.getImageurl().isEmpty()) {
                // Only captured recipes fall back to host.recipeId when the capture gave a null or
                // empty image URL.
                recipe.setImageurl(host.recipeId);
            }
        }

        recipe.setId(0L);
        if (recipe.getTitle() == null) {
            recipe.setTitle(host.recipeName);
        }
        event.data = recipe;
        RssPinnable.currentRecipe = recipe;
        super.dragStart(event);
    }

    /*====================================================*/

}
