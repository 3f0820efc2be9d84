/*
 * Manages ingredients of recipes and menus, the food catalogue with its brand links, and a cached
 * food list for the ingredients editor. Ingredient writes go through Descriptors.insertIngredient
 * and Descriptors.updateIngredient, so new ingredients also resolve typed food and unit names and
 * bump their frequencies. Every change to FOOD rows or default brands calls AppValues.touch with
 * the FOODS key, which wasModifiedSince checks against a time. The contents array holds
 * getAllFoodItems as of the last initialize() call and is read and replaced under the object's
 * lock.
 */
package com.taldelin.dralevia.core.service.impl;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.IngredientService;

/** {@link IngredientService} on the INGREDIENT, FOOD and FOOD_BRAND tables. */
public class IngredientServiceImpl extends JdbcSupport implements IngredientService {

    /**
     * Key shared by AppValues.touch and AppValues.modifiedSince to track food changes.
     */
    static final String FOODS = "foods";

    /** The foods of the ingredients editor, loaded by {@link #initialize()}. */
    private Object[] contents = new Object[0];

    public Long addIngredient(Ingredient ingredient, Recipe recipe, SyncOption syncOption) {
        return addIngredientForImport(ingredient, recipe.getId());
    }

    public Long addIngredientForImport(Ingredient ingredient, Recipe recipe, SyncOption syncOption) {
        return addIngredientForImport(ingredient, recipe.getId());
    }

    public Long addIngredientForImport(Ingredient ingredient, Long recipeId) {
        // A display order of 0 counts as unset: the ingredient goes after the stored ones, so with
        // 3 stored it gets order 3; an ingredient meant to be first must use another path.
        if (ingredient.getDisplayOrder() == 0) {
            long count = queryLong("SELECT COUNT(*) FROM INGREDIENT WHERE PARENT_ID = ?", recipeId);
            ingredient.setDisplayOrder((int) count);
        }
        // Also resolves typed food and unit names and raises their frequencies.
        Long id = Descriptors.insertIngredient(ingredient, recipeId);
        ingredient.setId(id);
        return id;
    }

    public Long createFoodItem(Food food) {
        return createFoodItem(food, SyncOption.SYNC);
    }

    public Long createFoodItem(Food food, SyncOption syncOption) {
        // New foods start with frequency 0; insertIngredient raises it each time the food is used.
        Long id = insert("INSERT INTO FOOD (NAME, PLURAL_NAME, FREQUENCY, DEFAULT_BRAND) VALUES (?, ?, 0, ?)", food.getName(),
                food.getPluralName(), food.getDefaultBrand() == null ? null : food.getDefaultBrand().getId());
        food.setId(id);
        // Runs after setId, since the links need the new food id.
        linkBrands(food);
        AppValues.touch(FOODS);
        return id;
    }

    /** Adds the FOOD_BRAND rows for the stored brands of the food that are not linked yet. */
    private static void linkBrands(Food food) {
        if (food.getBrands() == null) {
            return;
        }
        for (Brand b : food.getBrands()) {
            // Only brands with an id and no link yet are added; links to brands no longer listed
            // are kept.
            if (b != null && b.getId() != null && queryLong("SELECT COUNT(*) FROM FOOD_BRAND WHERE FOOD_ID = ? AND BRAND_ID = ?",
                    food.getId(), b.getId()) == 0) {
                insert("INSERT INTO FOOD_BRAND (FOOD_ID, BRAND_ID) VALUES (?, ?)", food.getId(), b.getId());
            }
        }
    }

    public void deleteFoodItem(Food food, SyncOption syncOption) {
        if (food != null && food.getId() != null) {
            // Only a food with an id is deleted, and only then is the change recorded.
            update("DELETE FROM FOOD WHERE ID = ?", food.getId());
            AppValues.touch(FOODS);
        }
    }

    public void deleteIngredient(Long id, SyncOption syncOption) {
        update("DELETE FROM INGREDIENT WHERE ID = ?", id);
    }

    public void deleteIngredientsByRecipeId(Recipe recipe, SyncOption syncOption) {
        update("DELETE FROM INGREDIENT WHERE PARENT_ID = ?", recipe.getId());
    }

    public List<Food> findFoodByName(String name) {
        // The name is trimmed before the exact match; a null name is passed as null.
        return Rows.live().foods("WHERE NAME = ? ORDER BY ID", true, name == null ? null : name.trim());
    }

    public List<Food> findFoodByPluralName(String pluralName) {
        return Rows.live().foods("WHERE PLURAL_NAME = ? ORDER BY ID", true, pluralName == null ? null : pluralName.trim());
    }

    public Set<Ingredient> findIngredientsByFoodId(Long foodId) {
        return new LinkedHashSet<Ingredient>(
                Rows.live().ingredients("WHERE INGREDIENT_FOOD_ID = ? ORDER BY PARENT_ID, DISPLAY_ORDER", foodId));
    }

    public long findIngredientsByUnitId(Long unitId) {
        return queryLong("SELECT COUNT(*) FROM INGREDIENT WHERE AMOUNT_UNIT = ?", unitId);
    }

    public List<Food> getAllDuplicateFoodItems() {
        // Foods sharing an exact NAME with at least one other food, grouped by name and then id.
        return Rows.live().foods("WHERE NAME IN (SELECT NAME FROM FOOD GROUP BY NAME HAVING COUNT(*) > 1) ORDER BY NAME, ID",
                true);
    }

    public List<Food> getAllFoodItems() {
        return Rows.live().foods("ORDER BY NAME", true);
    }

    public List<Food> getAllFoodItemsOrderedByFrequency() {
        return Rows.live().foods("ORDER BY FREQUENCY DESC, NAME", false);
    }

    public Set<Ingredient> getAllIngredientsForRecipe(Long recipeId) {
        return new LinkedHashSet<Ingredient>(Rows.live().ingredients("WHERE PARENT_ID = ? ORDER BY DISPLAY_ORDER, ID", recipeId));
    }

    public Brand getBrandById(Long id) {
        return Rows.live().brand(id);
    }

    public Set<Brand> getBrandsByName(String name) {
        return new LinkedHashSet<Brand>(Rows.live().brands("WHERE NAME = ? ORDER BY ID", name == null ? null : name.trim()));
    }

    /**
     * Synchronized with initialize so a reader gets either the old or the new array; it stays
     * empty until initialize runs.
     */
    public synchronized Object[] getContents() {
        return contents;
    }

    public Food getFoodItem(long id) {
        return Rows.live().food(Long.valueOf(id), true);
    }

    public synchronized void initialize() {
        // A snapshot: later food changes show only after initialize runs again.
        contents = getAllFoodItems().toArray();
    }

    public void removePreferredBrandForFood(Food food, SyncOption syncOption) {
        update("UPDATE FOOD SET DEFAULT_BRAND = NULL WHERE ID = ?", food.getId());
        food.setDefaultBrand(null);
        AppValues.touch(FOODS);
    }

    public List<Food> searchFoodByName(String condition) {
        return Rows.live().foods(where(condition) + "ORDER BY NAME", false);
    }

    public int selectFoodsCount() {
        return (int) queryLong("SELECT COUNT(*) FROM FOOD");
    }

    public int selectIngredientsCount() {
        return (int) queryLong("SELECT COUNT(*) FROM INGREDIENT");
    }

    public List<Ingredient> selectIngredientsWithRecipeId(Long recipeId) {
        return Rows.live().ingredients("WHERE INGREDIENT_RECIPE_ID = ? ORDER BY PARENT_ID, DISPLAY_ORDER", recipeId);
    }

    public void setPreferredBrandForFood(Long brandId, Food food, SyncOption syncOption) {
        // Sets the default brand, then makes sure the food and brand are also linked in
        // FOOD_BRAND.
        update("UPDATE FOOD SET DEFAULT_BRAND = ? WHERE ID = ?", brandId, food.getId());
        if (queryLong("SELECT COUNT(*) FROM FOOD_BRAND WHERE FOOD_ID = ? AND BRAND_ID = ?", food.getId(), brandId) == 0) {
            insert("INSERT INTO FOOD_BRAND (FOOD_ID, BRAND_ID) VALUES (?, ?)", food.getId(), brandId);
        }
        // Reloads the brand by id so the food holds the stored brand object.
        food.setDefaultBrand(Rows.live().brand(brandId));
        AppValues.touch(FOODS);
    }

    public void updateFoodItem(Food food) {
        updateFoodItem(food, SyncOption.SYNC);
    }

    public void updateFoodItem(Food food, SyncOption syncOption) {
        // A food with no id is created instead, which also records the change.
        if (food.getId() == null) {
            createFoodItem(food, syncOption);
            return;
        }
        update("UPDATE FOOD SET NAME = ?, PLURAL_NAME = ?, DEFAULT_BRAND = ? WHERE ID = ?", food.getName(),
                food.getPluralName(), food.getDefaultBrand() == null ? null : food.getDefaultBrand().getId(), food.getId());
        linkBrands(food);
        AppValues.touch(FOODS);
    }

    public void updateIngredient(Ingredient ingredient, SyncOption syncOption) {
        Descriptors.updateIngredient(ingredient);
    }

    public void updateIngredientMetric(Ingredient ingredient, Recipe recipe, SyncOption syncOption) {
        // Only a new ingredient with a known recipe is added; otherwise the row of the
        // ingredient's id is updated.
        if (ingredient.getId() == null && recipe != null) {
            addIngredientForImport(ingredient, recipe.getId());
        } else {
            Descriptors.updateIngredient(ingredient);
        }
    }

    public boolean wasModifiedSince(long time) {
        // True when AppValues reports a food change after the given time.
        return AppValues.modifiedSince(FOODS, time);
    }
}
