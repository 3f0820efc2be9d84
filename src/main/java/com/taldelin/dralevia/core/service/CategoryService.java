package com.taldelin.dralevia.core.service;

import java.util.List;
import java.util.Set;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.SyncOption;

/**
 * Categories (DESCRIPTOR rows of type CATEGORY linked to recipes through RECIPE_CATEGORY) and the
 * three smart folders "Recently Added Recipes", "Most Viewed Recipes" and "Recently Viewed Recipes",
 * whose content is computed from the recipes and their view history.
 */
public interface CategoryService {

    /** Links the recipe to the category; for a smart folder this records one view of the recipe. */
    void addRecipeToCategory(Recipe recipe, Category category, Double displayOrdinal, Integer viewCount,
            SyncOption syncOption);

    /**
     * For a viewed folder this clears the view history it is computed from.
     */
    void clearSmartFolderHistory(Long smartFolderId);

    Category createCategory(Category category, SyncOption syncOption);

    /**
     * Returns a Set, so the order of categories is not kept; sort by display order where order
     * matters.
     */
    Set<Category> findAllCategories();

    List<Category> findAllSmartFolders();

    Set<Category> findCategoriesForRecipe(Long recipeId);

    Category findCategory(Long id);

    Category findCategoryByName(String name);

    /**
     * Display orders are doubles, as in updateCategoryDisplayOrder.
     */
    double findMaxDisplayOrderForCategory();

    /**
     * Each smart folder list comes as ids and as descriptors; the id forms avoid loading the
     * recipes.
     */
    List<Long> findMostRecentlyViewedRecipeIds();

    List<RecipeDescriptor> findMostRecentlyViewedRecipes();

    List<Long> findMostViewedRecipeIds();

    List<RecipeDescriptor> findMostViewedRecipes();

    List<Long> findRecentlyAddedRecipeIds();

    /**
     * The overload limits the recently added recipes to one folder.
     */
    List<Long> findRecentlyAddedRecipeIds(Long folderId);

    Integer findRecipeViewCountInSmartFolder(Long recipeId, Long smartFolderId);

    List<RecipeDescriptor> findRecipesForCategory(Long categoryId);

    Category findSmartFolderById(Long id);

    Category findSmartFolderByName(String name);

    Category getCategory(Long id);

    void removeCategory(Category category, SyncOption syncOption);

    /**
     * Takes a descriptor, so a recipe from a list can be removed without loading the full recipe.
     */
    void removeRecipeFromCategory(RecipeDescriptor recipe, Category category, SyncOption syncOption);

    void storeCategory(Category category, SyncOption syncOption);

    void updateCategoryDisplayOrder(Category category, double displayOrdinal, SyncOption syncOption);
}
