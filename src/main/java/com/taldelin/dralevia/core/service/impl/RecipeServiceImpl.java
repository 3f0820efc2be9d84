/*
 * Implements the recipe service over DESCRIPTOR rows whose TYPE is the recipe code, together with
 * the RECIPE, INGREDIENT and RECIPE_CATEGORY tables, handing row mapping and most writes to
 * Descriptors, DescriptorStore and Rows. Reads build SQL from the RECIPES prefix plus extra
 * conditions. Writes change both the stored rows and, in most methods, the object passed in.
 * createRecipe, deleteRecipe and updateRecipe touch the "recipes" app value, and created, deleted
 * and trial counters are kept under fixed AppValues keys. Search methods return recipe ID lists
 * built from map entries, and a separate path reads the temp tables of an archive import.
 * addRecipeDescriptor must run before setRecipeType and setParentId, which act on the recipe it
 * added last.
 */
package com.taldelin.dralevia.core.service.impl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.taldelin.dralevia.core.model.DescriptorType;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.PublishState;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.ShareState;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.RecipeService;

/** {@link RecipeService} on the DESCRIPTOR rows of type RECIPE, the RECIPE and INGREDIENT tables. */
public class RecipeServiceImpl extends JdbcSupport implements RecipeService {

    /**
     * The prefix ends with a space so callers can append "AND ..." conditions directly. It only
     * works in queries that alias DESCRIPTOR as D.
     */
    private static final String RECIPES = "WHERE D.TYPE = " + Descriptors.RECIPE + " ";

    /**
     * These keys name counters kept in AppValues; the getters read them back and the setters and
     * increments change them.
     */
    static final String RECIPES_CREATED = "recipes.created";
    static final String RECIPES_DELETED = "recipes.deleted";
    static final String TRIAL_RECIPES_CREATED = "recipes.trial.created";

    /** The recipe last added by addRecipeDescriptor, for setRecipeType and setParentId. */
    private Recipe lastAdded;

    /**
     * Builds a Recipe from the descriptor's fields, inserts it through DescriptorStore under the
     * descriptor's parent, and keeps it in lastAdded. All three synchronized methods share that
     * field under the instance lock.
     */
    public synchronized Recipe addRecipeDescriptor(RecipeDescriptor descriptor) {
        Recipe recipe = new Recipe();
        recipe.setTitle(descriptor.getTitle());
        recipe.setDescription(descriptor.getDescription());
        recipe.setDisplayOrder(descriptor.getDisplayOrder());
        // The display ordinal falls back to the display order as a double. For example, ordinal
        // null and order 3 gives 3.0, and both null gives 0.0.
        recipe.setDisplayOrdinal(descriptor.getDisplayOrdinal() != null ? descriptor.getDisplayOrdinal()
                : Double.valueOf(descriptor.getDisplayOrder() == null ? 0 : descriptor.getDisplayOrder().intValue()));
        recipe.setThemeId(descriptor.getThemeId());
        recipe.setExternalId(descriptor.getExternalId());
        // setRecipeType and setParentId, which callers run next, apply to this descriptor
        DescriptorStore.insert(recipe, null, descriptor.getParentId());
        // This sets TYPE on the in-memory object only; setRecipeType is what writes TYPE to the
        // stored row.
        recipe.setType(Integer.valueOf(DescriptorType.RECIPE.value()));
        lastAdded = recipe;
        return recipe;
    }

    /**
     * Does nothing until addRecipeDescriptor has run. After that it writes the recipe type code to
     * the DESCRIPTOR row of the last added recipe.
     */
    public synchronized void setRecipeType() {
        if (lastAdded != null) {
            update("UPDATE DESCRIPTOR SET TYPE = ? WHERE ID = ?", Integer.valueOf(Descriptors.RECIPE), lastAdded.getId());
        }
    }

    public synchronized void setParentId(Long parentId) {
        if (lastAdded != null) {
            // Moves the stored row first, then the object, so both end up with the same parent.
            DescriptorStore.setParent(lastAdded.getId(), parentId);
            lastAdded.setParentId(parentId);
        }
    }

    public void clearNumberOfRecipesCreated() {
        AppValues.setInt(RECIPES_CREATED, 0);
    }

    /**
     * A folder's id takes precedence over the recipe's own parent. For example, folder 7 and
     * recipe parent 3 inserts under 7, and a null folder inserts under 3.
     */
    public Recipe createRecipe(Recipe recipe, Folder folder, SyncOption syncOption) {
        Long parentId = folder != null ? folder.getId() : recipe.getParentId();
        Descriptors.insertRecipe(recipe, parentId);
        if (folder != null) {
            recipe.setParentDescriptor(folder);
        }
        // Each call adds exactly 1 to the created counter, which getNumberOfRecipesCreated reports
        // and clearNumberOfRecipesCreated resets to 0.
        AppValues.add(RECIPES_CREATED, 1);
        AppValues.touch("recipes");
        return recipe;
    }

    public void deleteRecipe(RecipeDescriptor recipe, SyncOption syncOption) {
        // A null recipe or a recipe with no id is ignored. Neither the store nor the "recipes"
        // touch happens.
        if (recipe == null || recipe.getId() == null) {
            return;
        }
        DescriptorStore.delete(recipe.getId());
        AppValues.touch("recipes");
    }

    public Set<RecipeDescriptor> findAllRecipeDescriptors() {
        // The LinkedHashSet keeps the query's row order and drops entries that are equal by
        // equals().
        return new LinkedHashSet<RecipeDescriptor>(Descriptors.recipes(RECIPES));
    }

    public <C extends Collection<RecipeDescriptor>> C findAllRecipeDescsWithParent(Long parentId) {
        // Applies the same parent filter as getRecipeDescriptorsByParentId, but returns the
        // collection OrderedSet.of builds, typed by the caller's C.
        return OrderedSet.of(Descriptors.recipes(RECIPES + "AND D.PARENT = ?", parentId));
    }

    public Set<Recipe> findAllRecipes() {
        return new LinkedHashSet<Recipe>(Descriptors.recipes(RECIPES));
    }

    public Set<Recipe> findAllTempRecipesByChapter(Long chapterId) {
        Set<Recipe> result = new LinkedHashSet<Recipe>();
        // Without temp_recipe_desc there is nothing to read, so an empty set is returned. The
        // other two temp tables are optional and only decide how much completeTemp fills in.
        if (!tableExists("temp_recipe_desc")) {
            return result;
        }
        boolean withRows = tableExists("temp_recipe");
        boolean withIngredients = tableExists("temp_ingredient");
        // Rows are ordered by DISPLAY_ORDER and then ID. Ties keep a stable order, and the
        // LinkedHashSet preserves it.
        List<Recipe> recipes = query("SELECT * FROM temp_recipe_desc WHERE PARENT = ? ORDER BY DISPLAY_ORDER, ID",
                TEMP_RECIPE, chapterId);
        for (Recipe r : recipes) {
            completeTemp(r, withRows, withIngredients);
            result.add(r);
        }
        return result;
    }

    static final RowMapper<Recipe> TEMP_RECIPE = new RowMapper<Recipe>() {
        public Recipe map(ResultSet rs) throws SQLException {
            Integer type = getInt(rs, "TYPE");
            // A TYPE equal to Descriptors.MENU yields a Menu. Any other value, or NULL, yields a
            // plain Recipe, and both are filled by CookBookServiceImpl.fillTemp.
            Recipe r = type != null && type.intValue() == Descriptors.MENU ? new Menu() : new Recipe();
            return CookBookServiceImpl.fillTemp(r, rs);
        }
    };

    /** Adds the temp_recipe row and the temp ingredients to a recipe read from temp_recipe_desc. */
    static void completeTemp(final Recipe r, boolean withRows, boolean withIngredients) {
        if (withRows) {
            // The mapper fills r in place and returns null, so the list query() returns is
            // discarded. If no temp_recipe row matches, r keeps only what temp_recipe_desc gave
            // it.
            query("SELECT * FROM temp_recipe WHERE ID = ?", new RowMapper<Object>() {
                public Object map(ResultSet rs) throws SQLException {
                    Descriptors.fillRecipe(r, rs);
                    return null;
                }
            }, r.getId());
        }
        if (withIngredients) {
            // Temp ingredients are read through a fresh Rows.temp() instance, which starts with
            // empty unit and brand caches.
            r.setIngredients(Rows.temp().ingredients("WHERE PARENT_ID = ? ORDER BY DISPLAY_ORDER, ID", r.getId()));
        } else {
            // Without temp_ingredient the recipe gets an empty list, not null, so callers can
            // iterate it unchecked.
            r.setIngredients(new ArrayList<Ingredient>());
        }
    }

    public Folder findChapterOfRecipe(Long recipeId) {
        if (recipeId == null) {
            return null;
        }
        // Runs in two steps: first the PARENT column of the recipe's descriptor, then
        // Descriptors.folder for that id.
        Long parent = queryOne("SELECT PARENT FROM DESCRIPTOR WHERE ID = ?", LONG, recipeId);
        return Descriptors.folder(parent);
    }

    public Recipe findRecipe(RecipeDescriptor descriptor) {
        // A null descriptor gives null. Otherwise only the descriptor's id is used to load the
        // full recipe.
        return descriptor == null ? null : Descriptors.recipe(descriptor.getId());
    }

    public Recipe findRecipe(Long id) {
        return Descriptors.recipe(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends RecipeDescriptor> List<T> findRecipeByName(String name) {
        // A null name gives an empty list. Any other name is trimmed and compared for exact TITLE
        // equality, so " Soup " finds "Soup".
        if (name == null) {
            return new ArrayList<T>();
        }
        return (List<T>) Descriptors.recipes(RECIPES + "AND D.TITLE = ?", name.trim());
    }

    public RecipeDescriptor findRecipeDescriptor(Long id) {
        return Descriptors.recipeDescriptor(id);
    }

    public RecipeDescriptor findRecipeDescriptorByExternalId(String externalId) {
        if (externalId == null) {
            return null;
        }
        // Relies on DescriptorStore.SELECT exposing the D and S aliases that RECIPES and the
        // EXTERNAL_ID condition use. A null externalId returns null without a query.
        return queryOne(DescriptorStore.SELECT + RECIPES + "AND S.EXTERNAL_ID = ?", Descriptors.RECIPE_DESCRIPTOR_ROW,
                externalId);
    }

    @SuppressWarnings("unchecked")
    public <T extends RecipeDescriptor> List<T> findRecipesByChapterId(Long chapterId) {
        return (List<T>) Descriptors.recipes(RECIPES + "AND D.PARENT = ?", chapterId);
    }

    public RecipeDescriptor findRecipesNameForGivenChapterId(String name, Long chapterId) {
        // Both arguments are required; either being null gives null. The name is trimmed as in
        // findRecipeByName.
        if (name == null || chapterId == null) {
            return null;
        }
        return queryOne(DescriptorStore.SELECT + RECIPES + "AND D.PARENT = ? AND D.TITLE = ?",
                Descriptors.RECIPE_DESCRIPTOR_ROW, chapterId, name.trim());
    }

    public double getMaxDisplayOrder(Long chapterId) {
        // A negative maximum from DescriptorStore is raised to 0, so the result is at least 0.
        return Math.max(0, DescriptorStore.maxOrdinal(DescriptorType.RECIPE, chapterId));
    }

    public long getMaxId() {
        return queryLong("SELECT MAX(ID) FROM DESCRIPTOR WHERE TYPE = " + Descriptors.RECIPE);
    }

    public int getNumberOfRecipesCreated() {
        return AppValues.getInt(RECIPES_CREATED);
    }

    public int getNumberOfRecipesDeleted() {
        return AppValues.getInt(RECIPES_DELETED);
    }

    public int getNumberOfTrialRecipesCreated() {
        return AppValues.getInt(TRIAL_RECIPES_CREATED);
    }

    @SuppressWarnings("unchecked")
    public <T extends RecipeDescriptor> List<T> getRecipeDescriptorsByParentId(Long parentId) {
        return (List<T>) Descriptors.recipes(RECIPES + "AND D.PARENT = ?", parentId);
    }

    public RecipeDescriptor getRecipeFromCategoryId(Long categoryId, Long recipeId) {
        // Matches only when the descriptor is a recipe with this ID and appears in RECIPE_CATEGORY
        // under the category. Parameters bind in order recipeId, then categoryId.
        return queryOne(DescriptorStore.SELECT + RECIPES
                + "AND D.ID = ? AND D.ID IN (SELECT RECIPE_ID FROM RECIPE_CATEGORY WHERE CATEGORY_ID = ?)",
                Descriptors.RECIPE_DESCRIPTOR_ROW, recipeId, categoryId);
    }

    @SuppressWarnings("unchecked")
    public <T extends RecipeDescriptor> List<T> getRecipesFromCategoryId(Long categoryId) {
        return (List<T>) Descriptors.recipes(
                RECIPES + "AND D.ID IN (SELECT RECIPE_ID FROM RECIPE_CATEGORY WHERE CATEGORY_ID = ?)", categoryId);
    }

    public boolean hasSharedRecipe() {
        // The state is compared by enum name. The result is true when at least one recipe
        // descriptor has SHARE_STATE "SHARED".
        return queryLong("SELECT COUNT(*) FROM DESCRIPTOR D, DESCRIPTOR_STATE S WHERE S.ID = D.ID AND D.TYPE = "
                + Descriptors.RECIPE + " AND S.SHARE_STATE = ?", ShareState.SHARED.name()) > 0;
    }

    public void incrementRecipesDeleted(int count) {
        AppValues.add(RECIPES_DELETED, count);
    }

    // ---- search: the map values are the SQL clauses RecipeSearch composed

    private static String param(Map<?, ?> params, String key) {
        Object v = params.get(key);
        // A missing key gives an empty string, so the search methods pass an empty clause to
        // where() or whereAnd().
        return v == null ? "" : v.toString();
    }

    private static Integer intParam(Map<?, ?> params, String key) {
        Object v = params.get(key);
        // A missing or blank value becomes 100000, which acts as no limit for the time
        // comparisons. A value that is not a number throws NumberFormatException.
        if (v == null || v.toString().trim().isEmpty()) {
            return Integer.valueOf(100000);
        }
        return Integer.valueOf(v.toString().trim());
    }

    public List<Long> searchIngredientLikes(Map<?, ?> params) {
        // The map value is a SQL clause concatenated into the statement, not a bound parameter.
        // DISTINCT gives one PARENT_ID per recipe, however many ingredients match.
        return queryIds("SELECT DISTINCT PARENT_ID FROM INGREDIENT " + where(param(params, "INGREDIENT_LIKE")));
    }

    public List<Long> searchIngredientNotLikes(Map<?, ?> params) {
        return queryIds("SELECT DISTINCT PARENT_ID FROM INGREDIENT " + where(param(params, "INGREDIENT_NOT_LIKE")));
    }

    public List<Long> searchIngredientFoodLikes(Map<?, ?> params) {
        // Matches ingredients through their food. The FOOD_LIKE clause selects FOOD ids, and the
        // recipes using those foods are returned.
        return queryIds("SELECT DISTINCT PARENT_ID FROM INGREDIENT WHERE INGREDIENT_FOOD_ID IN (SELECT ID FROM FOOD "
                + where(param(params, "FOOD_LIKE")) + ")");
    }

    public List<Long> searchIngredientFoodNotLikes(Map<?, ?> params) {
        return queryIds("SELECT DISTINCT PARENT_ID FROM INGREDIENT WHERE INGREDIENT_FOOD_ID IN (SELECT ID FROM FOOD "
                + where(param(params, "FOOD_NOT_LIKE")) + ")");
    }

    public List<Long> searchDescriptorLikes(Map<?, ?> params) {
        // whereAnd combines the DESCRIPTOR_LIKE clause with the recipe type filter, so other
        // descriptor types never match.
        return queryIds("SELECT ID FROM DESCRIPTOR " + whereAnd(param(params, "DESCRIPTOR_LIKE"), "TYPE = " + Descriptors.RECIPE));
    }

    public List<Long> searchDescriptorNotLikes(Map<?, ?> params) {
        return queryIds("SELECT ID FROM DESCRIPTOR " + whereAnd(param(params, "DESCRIPTOR_NOT_LIKE"), "TYPE = " + Descriptors.RECIPE));
    }

    public List<Long> searchRecipeLikes(Map<?, ?> params) {
        return queryIds("SELECT ID FROM RECIPE " + where(param(params, "RECIPE_LIKE")));
    }

    public List<Long> searchRecipeNotLikes(Map<?, ?> params) {
        return queryIds("SELECT ID FROM RECIPE " + where(param(params, "RECIPE_NOT_LIKE")));
    }

    /** Recipes whose chapter title and cookbook title match CHAPTER_NAME and COOKBOOK_NAME (LIKE patterns). */
    public List<Long> searchChaptersAndCookBooks(Map<?, ?> params) {
        // These two values are bound as parameters, not concatenated, so the doubled quotes the
        // clause builder added are undone first.
        String chapter = unescape(param(params, "CHAPTER_NAME"));
        String book = unescape(param(params, "COOKBOOK_NAME"));
        // Joins three descriptor levels: the recipe R, its parent chapter C and C's parent
        // cookbook B. An empty name becomes "%" and matches any title, and non-empty names are
        // lowercased to compare against LCASE, e.g. "Soup%" becomes "soup%".
        return queryIds("SELECT R.ID FROM DESCRIPTOR R, DESCRIPTOR C, DESCRIPTOR B WHERE R.TYPE = " + Descriptors.RECIPE
                + " AND C.ID = R.PARENT AND B.ID = C.PARENT AND LCASE(C.TITLE) LIKE ? AND LCASE(B.TITLE) LIKE ?",
                chapter.isEmpty() ? "%" : chapter.toLowerCase(), book.isEmpty() ? "%" : book.toLowerCase());
    }

    /** Undoes StringUtil.escape (doubled quotes) for a value bound as a parameter. */
    private static String unescape(String s) {
        // For example, "it''s" becomes "it's". A single quote is left unchanged.
        return s.replace("''", "'");
    }

    public List<Long> searchDescriptorsInIds(String ids) {
        String list = idList(ids);
        // When idList gives null, an empty list is returned without a query. Otherwise its text is
        // inserted verbatim inside IN (...).
        if (list == null) {
            return new ArrayList<Long>();
        }
        return queryIds("SELECT ID FROM DESCRIPTOR WHERE TYPE = " + Descriptors.RECIPE + " AND ID IN (" + list + ")");
    }

    public List<RecipeDescriptor> searchRecipeDescriptorsInIds(String ids) {
        String list = idList(ids);
        if (list == null) {
            return new ArrayList<RecipeDescriptor>();
        }
        return new ArrayList<RecipeDescriptor>(Descriptors.recipes(RECIPES + "AND D.ID IN (" + list + ")"));
    }

    public List<Long> searchPhotos(Map<?, ?> params) {
        // Returns recipe IDs with at least one linked media row of type IMAGE. DISTINCT keeps one
        // ID per recipe when several images are linked.
        return queryIds("SELECT DISTINCT U.ENTITY_ID FROM MEDIA_USAGE U, MEDIA M WHERE M.ID = U.MEDIA_ID AND U.ENTITY_TYPE = "
                + Descriptors.RECIPE + " AND M.MEDIA_TYPE = ?", "IMAGE");
    }

    public List<Long> searchRecipeRanks(Map<?, ?> params) {
        Object rank = params.get("RANK");
        // An absent or blank RANK means a minimum of 0. "4" matches RANK >= 4. NULL ranks never
        // satisfy the comparison; searchRecipeNullRanks covers them, and updateRecipeRank turns
        // them into 0.
        int min = rank == null || rank.toString().trim().isEmpty() ? 0 : Integer.parseInt(rank.toString().trim());
        return queryIds("SELECT ID FROM RECIPE WHERE RANK >= ?", Integer.valueOf(min));
    }

    public List<Long> searchRecipeNullRanks(Map<?, ?> params) {
        return queryIds("SELECT ID FROM RECIPE WHERE RANK IS NULL");
    }

    /** Recipes within both PREP_TIME and COOK_TIME minutes (100000 stands for no limit). */
    public List<Long> searchAnyPrepTimeCookTime(Map<?, ?> params) {
        // With PREP_TIME "30" and COOK_TIME blank, this runs PREPTIME <= 30 AND COOKTIME <=
        // 100000. A recipe with a NULL time never matches until updateEmptyPrepTime or
        // updateEmptyCookTime sets it to 0.
        return queryIds("SELECT ID FROM RECIPE WHERE PREPTIME <= ? AND COOKTIME <= ?", intParam(params, "PREP_TIME"),
                intParam(params, "COOK_TIME"));
    }

    public List<Long> searchCookTime(Map<?, ?> params) {
        // Delegates to the combined search, so both PREP_TIME and COOK_TIME limits apply, each
        // defaulting to 100000.
        return searchAnyPrepTimeCookTime(params);
    }

    public List<Long> searchPrepTime(Map<?, ?> params) {
        return searchAnyPrepTimeCookTime(params);
    }

    public List<Long> searchPrepTimeAndCookTimeWithNoCriteria(Map<?, ?> params) {
        return queryIds("SELECT ID FROM RECIPE");
    }

    public List<Long> searchCategories(Map<?, ?> params) {
        // The CAT_MENU entry is a clause on DESCRIPTOR columns, limited to recipes by the type
        // filter.
        return queryIds("SELECT ID FROM DESCRIPTOR " + whereAnd(param(params, "CAT_MENU"), "TYPE = " + Descriptors.RECIPE));
    }

    public int selectRecipesCount() {
        // The long count is narrowed to int.
        return (int) queryLong("SELECT COUNT(*) FROM DESCRIPTOR WHERE TYPE = " + Descriptors.RECIPE);
    }

    public void setNumberOfTrialRecipesCreated(int count) {
        AppValues.setInt(TRIAL_RECIPES_CREATED, count);
    }

    public void setRecipePublishState(RecipeDescriptor recipe, PublishState state, SyncOption syncOption) {
        // Sets the state on the passed object first, then on the stored row, so both hold the same
        // state afterwards.
        recipe.setPublishState(state);
        DescriptorStore.setPublishState(recipe.getId(), state);
    }

    public void setRecipeShareState(RecipeDescriptor recipe, ShareState state, SyncOption syncOption) {
        recipe.setShareState(state);
        DescriptorStore.setShareState(recipe.getId(), state);
    }

    public void updateDisplayOrderForRecipe(double displayOrdinal, RecipeDescriptor recipe, SyncOption syncOption) {
        // Keeps the object's ordinal and the stored ordinal in step.
        recipe.setDisplayOrdinal(displayOrdinal);
        DescriptorStore.setOrdinal(recipe.getId(), displayOrdinal);
    }

    public void updateEmptyCookTime() {
        // Replaces NULL times with 0 and NULL time strings with an empty string, so the <= time
        // searches can match these rows.
        update("UPDATE RECIPE SET COOKTIME = 0 WHERE COOKTIME IS NULL");
        update("UPDATE RECIPE SET COOKTIME_STRING = '' WHERE COOKTIME_STRING IS NULL");
    }

    public void updateEmptyPrepTime() {
        update("UPDATE RECIPE SET PREPTIME = 0 WHERE PREPTIME IS NULL");
        update("UPDATE RECIPE SET PREPTIME_STRING = '' WHERE PREPTIME_STRING IS NULL");
    }

    public void updateEmptyYield() {
        update("UPDATE RECIPE SET YIELD = '' WHERE YIELD IS NULL");
    }

    public void updateRecipe(Recipe recipe) {
        // Equivalent to the full update with no folder and SyncOption.SYNC.
        updateRecipe(recipe, null, SyncOption.SYNC);
    }

    public void updateRecipe(Recipe recipe, Folder folder, SyncOption syncOption) {
        // A recipe without an id has never been stored, so it is created instead, with the folder
        // deciding its parent.
        if (recipe.getId() == null) {
            createRecipe(recipe, folder, syncOption);
            return;
        }
        if (folder != null && folder.getId() != null) {
            // A folder with an id moves the recipe under that folder before the descriptor row is
            // written.
            recipe.setParentId(folder.getId());
        }
        DescriptorStore.update(recipe);
        Descriptors.storeRecipeRow(recipe);
        // Ingredients are stored only when the list is non-null. Categories are stored on every
        // call.
        if (recipe.getIngredients() != null) {
            Descriptors.storeIngredients(recipe);
        }
        Descriptors.storeCategories(recipe);
        AppValues.touch("recipes");
    }

    public void updateRecipeDescriptor(RecipeDescriptor recipe, SyncOption syncOption) {
        DescriptorStore.update(recipe);
    }

    public void updateRecipeRank() {
        // Turns NULL ranks into 0, so searchRecipeRanks with its default minimum of 0 includes
        // these recipes.
        update("UPDATE RECIPE SET RANK = 0 WHERE RANK IS NULL");
    }
}
