/*
 * Declares the storage calls for ingredients, foods and preferred brands: adding ingredients to a
 * recipe, creating, updating and deleting foods, and the lookups and counts callers use. Most
 * write methods take a SyncOption, and several come in pairs where one overload omits it. The two
 * addIngredientForImport forms take either the Recipe object or only its id.
 */
package com.taldelin.dralevia.core.service;

import java.util.List;
import java.util.Set;

import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.SyncOption;

/**
 * Ingredients of recipes and menus (INGREDIENT rows whose PARENT_ID is the owner) and the foods
 * they name (FOOD). Search methods that take a condition expect the caller's SQL WHERE clause.
 */
public interface IngredientService {

    Long addIngredient(Ingredient ingredient, Recipe recipe, SyncOption syncOption);

    Long addIngredientForImport(Ingredient ingredient, Recipe recipe, SyncOption syncOption);

    Long addIngredientForImport(Ingredient ingredient, Long recipeId);

    Long createFoodItem(Food food);

    Long createFoodItem(Food food, SyncOption syncOption);

    void deleteFoodItem(Food food, SyncOption syncOption);

    void deleteIngredient(Long id, SyncOption syncOption);

    void deleteIngredientsByRecipeId(Recipe recipe, SyncOption syncOption);

    List<Food> findFoodByName(String name);

    List<Food> findFoodByPluralName(String pluralName);

    Set<Ingredient> findIngredientsByFoodId(Long foodId);

    /**
     * Returns one long for the unit, not a set of ingredients as findIngredientsByFoodId does.
     */
    long findIngredientsByUnitId(Long unitId);

    List<Food> getAllDuplicateFoodItems();

    List<Food> getAllFoodItems();

    List<Food> getAllFoodItemsOrderedByFrequency();

    Set<Ingredient> getAllIngredientsForRecipe(Long recipeId);

    Brand getBrandById(Long id);

    Set<Brand> getBrandsByName(String name);

    /**
     * Returns an untyped Object array, so callers must cast each element.
     */
    Object[] getContents();

    Food getFoodItem(long id);

    void initialize();

    void removePreferredBrandForFood(Food food, SyncOption syncOption);

    /**
     * The argument is a WHERE clause the caller built, not a plain name as findFoodByName takes.
     */
    List<Food> searchFoodByName(String condition);

    int selectFoodsCount();

    int selectIngredientsCount();

    /** Ingredients elsewhere that use the given recipe or menu (INGREDIENT_RECIPE_ID). */
    List<Ingredient> selectIngredientsWithRecipeId(Long recipeId);

    /**
     * Takes the brand by id, while removePreferredBrandForFood needs only the food.
     */
    void setPreferredBrandForFood(Long brandId, Food food, SyncOption syncOption);

    void updateFoodItem(Food food);

    void updateFoodItem(Food food, SyncOption syncOption);

    void updateIngredient(Ingredient ingredient, SyncOption syncOption);

    void updateIngredientMetric(Ingredient ingredient, Recipe recipe, SyncOption syncOption);

    boolean wasModifiedSince(long time);
}
