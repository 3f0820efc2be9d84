/*
 * Builds the model for a recipe list page. The "title" request parameter picks one of three fixed
 * recipe id lists from the category service. Each id is turned into a recipe descriptor through
 * the recipe service. The title and the descriptors go into the model under "title" and "recipes".
 * For "Most Viewed Recipes" only, each descriptor's title also gets its view count in the smart
 * folder of that name.
 */
package com.taldelin.dralevia.ui.webux;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.service.CategoryService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.servlet.ServletRequest;

public final class RecipeListBuilder implements PageModelFiller
{
   @Override
   public final void populateModel(Map<String, Object> model, ServletRequest request)
   {
      CategoryService categoryService = ServiceFactory.getInstance().getCategoryService();
      
      String title = request.getParameter("title");
      
      Collection<Long> recipeIds = null;
      boolean isSmartFolder = false;
      // Any other title, including null or empty, leaves recipeIds null, so the page gets an empty
      // list.
      if (title != null && !title.isEmpty()) {
         if (title.equals("Recently Viewed Recipes")) {
            recipeIds = categoryService.findMostRecentlyViewedRecipeIds();
         }
         else if (title.equals("Most Viewed Recipes")) {
            recipeIds = categoryService.findMostViewedRecipeIds();
            isSmartFolder = true;
         }
         else if (title.equals("Recently Added Recipes")) {
            recipeIds = categoryService.findRecentlyAddedRecipeIds();
         }
      }
      
      Collection<RecipeDescriptor> allRecipes = null;
 
      if (recipeIds != null) {
         allRecipes = new ArrayList<RecipeDescriptor>();
         
         RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
         Category category = null;
         if (isSmartFolder) {
            // The smart folder is looked up once, before the loop, and its id is used for every
            // count below.
            category = categoryService.findSmartFolderByName(title);
         }
         for (Long id : recipeIds) {
            RecipeDescriptor rd = recipeService.findRecipeDescriptor(id);
            if (isSmartFolder) {
               Integer count = categoryService.findRecipeViewCountInSmartFolder(rd.getId(), category.getId());
               // For example, a recipe titled "Soup" that was viewed 3 times becomes "Soup (3)".
               // The title is set on the descriptor object the service returned.
               String newTitle = rd.getTitle() + " (" + count + ")";
               rd.setTitle(newTitle);
            }
            allRecipes.add(rd);
         }
      }
      
      // Recipes
      if (allRecipes == null) {
         // This keeps "recipes" non-null, so the template can iterate it with no null check.
         allRecipes = Collections.emptyList();
      }
      
      model.put("title", title);
      model.put("recipes", allRecipes);
   }
}
