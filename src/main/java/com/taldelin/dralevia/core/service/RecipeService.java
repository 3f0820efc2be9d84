package com.taldelin.dralevia.core.service;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.PublishState;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.ShareState;
import com.taldelin.dralevia.core.model.SyncOption;

/**
 * Recipes: DESCRIPTOR rows of type RECIPE (title, description, parent chapter, display order,
 * theme) with their RECIPE row (instructions, serves, yield, rank, times) and ingredients.
 * The search methods take the parameter map RecipeSearch builds; its *_LIKE values and CAT_MENU are
 * SQL WHERE clauses the caller composed and escaped.
 */
public interface RecipeService {

    /**
     * Order matters: setParentId and setRecipeType act on the descriptor added last, so call them
     * right after this, before any other add.
     */
    Recipe addRecipeDescriptor(RecipeDescriptor descriptor);

    /**
     * Resets the count getNumberOfRecipesCreated reports.
     */
    void clearNumberOfRecipesCreated();

    Recipe createRecipe(Recipe recipe, Folder folder, SyncOption syncOption);

    void deleteRecipe(RecipeDescriptor recipe, SyncOption syncOption);

    Set<RecipeDescriptor> findAllRecipeDescriptors();

    /**
     * The recipes of a chapter in display order. Callers take the result as a List or as a Set: it
     * is both.
     */
    <C extends Collection<RecipeDescriptor>> C findAllRecipeDescsWithParent(Long parentId);

    Set<Recipe> findAllRecipes();

    Set<Recipe> findAllTempRecipesByChapter(Long chapterId);

    Folder findChapterOfRecipe(Long recipeId);

    Recipe findRecipe(RecipeDescriptor descriptor);

    Recipe findRecipe(Long id);

    /** Recipes whose title equals the name, ignoring case; the elements are {@link Recipe}s. */
    <T extends RecipeDescriptor> List<T> findRecipeByName(String name);

    RecipeDescriptor findRecipeDescriptor(Long id);

    RecipeDescriptor findRecipeDescriptorByExternalId(String externalId);

    /** The recipes of a chapter in display order; the elements are {@link Recipe}s. */
    <T extends RecipeDescriptor> List<T> findRecipesByChapterId(Long chapterId);

    /**
     * Returns one descriptor despite the plural name.
     */
    RecipeDescriptor findRecipesNameForGivenChapterId(String name, Long chapterId);

    /**
     * A double, like the ordinal updateDisplayOrderForRecipe takes, while the chapter and cookbook
     * maxima are ints.
     */
    double getMaxDisplayOrder(Long chapterId);

    long getMaxId();

    int getNumberOfRecipesCreated();

    int getNumberOfRecipesDeleted();

    int getNumberOfTrialRecipesCreated();

    <T extends RecipeDescriptor> List<T> getRecipeDescriptorsByParentId(Long parentId);

    RecipeDescriptor getRecipeFromCategoryId(Long categoryId, Long recipeId);

    /** The recipes of a category; the elements are {@link Recipe}s. */
    <T extends RecipeDescriptor> List<T> getRecipesFromCategoryId(Long categoryId);

    boolean hasSharedRecipe();

    /**
     * Adds count to the figure getNumberOfRecipesDeleted reports.
     */
    void incrementRecipesDeleted(int count);

    List<Long> searchAnyPrepTimeCookTime(Map<?, ?> params);

    List<Long> searchCategories(Map<?, ?> params);

    List<Long> searchChaptersAndCookBooks(Map<?, ?> params);

    List<Long> searchCookTime(Map<?, ?> params);

    List<Long> searchDescriptorLikes(Map<?, ?> params);

    List<Long> searchDescriptorNotLikes(Map<?, ?> params);

    /**
     * Takes the ids as one String, not a list; searchRecipeDescriptorsInIds takes the same.
     */
    List<Long> searchDescriptorsInIds(String ids);

    List<Long> searchIngredientFoodLikes(Map<?, ?> params);

    List<Long> searchIngredientFoodNotLikes(Map<?, ?> params);

    List<Long> searchIngredientLikes(Map<?, ?> params);

    List<Long> searchIngredientNotLikes(Map<?, ?> params);

    List<Long> searchPhotos(Map<?, ?> params);

    List<Long> searchPrepTime(Map<?, ?> params);

    List<Long> searchPrepTimeAndCookTimeWithNoCriteria(Map<?, ?> params);

    List<RecipeDescriptor> searchRecipeDescriptorsInIds(String ids);

    List<Long> searchRecipeLikes(Map<?, ?> params);

    List<Long> searchRecipeNotLikes(Map<?, ?> params);

    List<Long> searchRecipeNullRanks(Map<?, ?> params);

    List<Long> searchRecipeRanks(Map<?, ?> params);

    int selectRecipesCount();

    void setNumberOfTrialRecipesCreated(int count);

    /** Sets the parent chapter of the descriptor last added by {@link #addRecipeDescriptor}. */
    void setParentId(Long parentId);

    /** Marks the descriptor last added by {@link #addRecipeDescriptor} as a recipe. */
    void setRecipeType();

    void setRecipePublishState(RecipeDescriptor recipe, PublishState state, SyncOption syncOption);

    void setRecipeShareState(RecipeDescriptor recipe, ShareState state, SyncOption syncOption);

    /**
     * The ordinal comes first here, unlike updateChapterDisplayOrder(folder, ordinal).
     */
    void updateDisplayOrderForRecipe(double displayOrdinal, RecipeDescriptor recipe, SyncOption syncOption);

    void updateEmptyCookTime();

    void updateEmptyPrepTime();

    void updateEmptyYield();

    void updateRecipe(Recipe recipe);

    void updateRecipe(Recipe recipe, Folder folder, SyncOption syncOption);

    void updateRecipeDescriptor(RecipeDescriptor recipe, SyncOption syncOption);

    /** Gives recipes without a rank the rank 0. */
    void updateRecipeRank();
}
