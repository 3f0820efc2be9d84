/*
 * Serves categories from DESCRIPTOR rows of type CATEGORY, and three smart folders as Category
 * objects built anew on each call with the negative ids -1, -2 and -3. findRecipesForCategory and
 * getCategory send negative ids that match a smart folder to the derived lists, and every other id
 * to RECIPE_CATEGORY and Descriptors. The derived lists are capped at SMART_FOLDER_SIZE by limit
 * and turned into descriptors by descriptors. Adding a recipe to a viewed smart folder writes a
 * RECIPE_VIEW row, and removing it from any smart folder deletes that recipe's views.
 */
package com.taldelin.dralevia.core.service.impl;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.DescriptorType;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.CategoryService;

/**
 * {@link CategoryService}: categories are DESCRIPTOR rows of type CATEGORY linked to recipes through
 * RECIPE_CATEGORY. The three smart folders are not stored: their content comes from the recipe ids
 * (recently added) and the view history in RECIPE_VIEW (most viewed, recently viewed). Clearing the
 * history of "Recently Added Recipes" hides the recipes added until then.
 */
public class CategoryServiceImpl extends JdbcSupport implements CategoryService {

    static final String RECENTLY_ADDED = "Recently Added Recipes";
    static final String MOST_VIEWED = "Most Viewed Recipes";
    static final String RECENTLY_VIEWED = "Recently Viewed Recipes";

    /**
     * getCategory and findRecipesForCategory send negative ids to the smart-folder lookup, and
     * removeCategory deletes only ids above 0.
     */
    static final long RECENTLY_ADDED_ID = -1L;
    static final long MOST_VIEWED_ID = -2L;
    static final long RECENTLY_VIEWED_ID = -3L;

    /** How many recipes a smart folder shows. */
    static final int SMART_FOLDER_SIZE = 25;

    /**
     * This APP_VALUE name holds the highest DESCRIPTOR id at the time "Recently Added Recipes" was
     * last cleared.
     */
    private static final String CLEARED_ADDED = "smartfolder.recentlyadded.after";

    /**
     * The prefix is for the categories query, and callers append "AND ..." conditions to it.
     */
    private static final String CATEGORIES = "WHERE D.TYPE = " + Descriptors.CATEGORY + " ";

    /**
     * For a smart folder other than recently added, this records a view stamped with the current
     * time. Recently added is worked out from ids, so nothing is stored for it. For a stored
     * category, the count check keeps a single RECIPE_CATEGORY row per pair.
     */
    public void addRecipeToCategory(Recipe recipe, Category category, Double displayOrdinal, Integer viewCount,
            SyncOption syncOption) {
        if (recipe == null || recipe.getId() == null || category == null) {
            return;
        }
        if (category.getDescriptorType() == DescriptorType.SMART_FOLDER) {
            if (category.getId() != null && category.getId().longValue() != RECENTLY_ADDED_ID) {
                update("INSERT INTO RECIPE_VIEW (RECIPE_ID, VIEWED) VALUES (?, ?)", recipe.getId(),
                        new Timestamp(System.currentTimeMillis()));
            }
            return;
        }
        if (category.getId() == null) {
            return;
        }
        if (queryLong("SELECT COUNT(*) FROM RECIPE_CATEGORY WHERE RECIPE_ID = ? AND CATEGORY_ID = ?", recipe.getId(),
                category.getId()) == 0) {
            update("INSERT INTO RECIPE_CATEGORY (RECIPE_ID, CATEGORY_ID) VALUES (?, ?)", recipe.getId(), category.getId());
        }
    }

    /**
     * The cutoff is the MAX(ID) over all descriptors, not only recipes. For example, with a max id
     * of 120, only recipes with id 121 or higher show afterwards. Both viewed folders read
     * RECIPE_VIEW, so clearing either one clears both.
     */
    public void clearSmartFolderHistory(Long smartFolderId) {
        if (smartFolderId == null) {
            return;
        }
        long id = smartFolderId.longValue();
        if (id == RECENTLY_ADDED_ID) {
            AppValues.set(CLEARED_ADDED, Long.toString(queryLong("SELECT MAX(ID) FROM DESCRIPTOR")));
        } else if (id == MOST_VIEWED_ID || id == RECENTLY_VIEWED_ID) {
            update("DELETE FROM RECIPE_VIEW");
        }
    }

    public Category createCategory(Category category, SyncOption syncOption) {
        DescriptorStore.insert(category, DescriptorType.CATEGORY, null);
        return category;
    }

    public Set<Category> findAllCategories() {
        return new LinkedHashSet<Category>(Descriptors.categories(CATEGORIES));
    }

    /**
     * New objects are built on each call in display order 0, 1, 2. Changes made to them are not
     * stored.
     */
    public List<Category> findAllSmartFolders() {
        List<Category> list = new ArrayList<Category>();
        list.add(smartFolder(RECENTLY_ADDED_ID, RECENTLY_ADDED, 0));
        list.add(smartFolder(MOST_VIEWED_ID, MOST_VIEWED, 1));
        list.add(smartFolder(RECENTLY_VIEWED_ID, RECENTLY_VIEWED, 2));
        return list;
    }

    private static Category smartFolder(long id, String title, int ordinal) {
        Category c = new Category();
        c.setId(Long.valueOf(id));
        c.setTitle(title);
        c.setDescription(title);
        c.setType(Integer.valueOf(DescriptorType.SMART_FOLDER.value()));
        c.setDisplayOrder(Integer.valueOf(ordinal));
        c.setDisplayOrdinal(ordinal);
        return c;
    }

    public Set<Category> findCategoriesForRecipe(Long recipeId) {
        return new LinkedHashSet<Category>(Descriptors.categories(
                CATEGORIES + "AND D.ID IN (SELECT CATEGORY_ID FROM RECIPE_CATEGORY WHERE RECIPE_ID = ?)", recipeId));
    }

    public Category findCategory(Long id) {
        Category c = Descriptors.category(id);
        if (c != null) {
            c.setContent(findRecipesForCategory(id));
        }
        return c;
    }

    public Category findCategoryByName(String name) {
        if (name == null) {
            return null;
        }
        List<Category> list = Descriptors.categories(CATEGORIES + "AND D.TITLE = ?", name.trim());
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The result is clamped to no less than 0.
     */
    public double findMaxDisplayOrderForCategory() {
        return Math.max(0, DescriptorStore.maxOrdinal(DescriptorType.CATEGORY, null));
    }

    public List<Long> findMostRecentlyViewedRecipeIds() {
        // Recipes are ordered by their latest view, newest first, and the list is then capped.
        List<Long> ids = queryIds("SELECT RECIPE_ID, MAX(VIEWED) AS LAST_VIEWED FROM RECIPE_VIEW GROUP BY RECIPE_ID ORDER BY LAST_VIEWED DESC");
        return limit(ids);
    }

    public List<RecipeDescriptor> findMostRecentlyViewedRecipes() {
        return descriptors(findMostRecentlyViewedRecipeIds());
    }

    public List<Long> findMostViewedRecipeIds() {
        // Ties in view count go to the most recent view. For example, recipes 4 and 9 with 3 views
        // each list 9 first when 9 was viewed last.
        List<Long> ids = queryIds("SELECT RECIPE_ID, COUNT(*) AS VIEWS, MAX(VIEWED) AS LAST_VIEWED FROM RECIPE_VIEW"
                + " GROUP BY RECIPE_ID ORDER BY VIEWS DESC, LAST_VIEWED DESC");
        return limit(ids);
    }

    public List<RecipeDescriptor> findMostViewedRecipes() {
        return descriptors(findMostViewedRecipeIds());
    }

    public List<Long> findRecentlyAddedRecipeIds() {
        // With no cutoff stored, getLong gives 0, so every recipe id above 0 qualifies.
        long after = AppValues.getLong(CLEARED_ADDED);
        return limit(queryIds("SELECT ID FROM DESCRIPTOR WHERE TYPE = " + Descriptors.RECIPE + " AND ID > ? ORDER BY ID DESC",
                Long.valueOf(after)));
    }

    /**
     * Lists the newest recipes whose PARENT is the folder, without the cleared cutoff.
     */
    public List<Long> findRecentlyAddedRecipeIds(Long folderId) {
        return limit(queryIds("SELECT ID FROM DESCRIPTOR WHERE TYPE = " + Descriptors.RECIPE + " AND PARENT = ? ORDER BY ID DESC",
                folderId));
    }

    /**
     * Returns a copy of the first 25 ids rather than a view of the longer list. For example, 40
     * ids give the first 25.
     */
    private static List<Long> limit(List<Long> ids) {
        return ids.size() <= SMART_FOLDER_SIZE ? ids : new ArrayList<Long>(ids.subList(0, SMART_FOLDER_SIZE));
    }

    /**
     * Ids that have no recipe descriptor are dropped, so the result can be shorter than ids. The
     * order is kept.
     */
    private static List<RecipeDescriptor> descriptors(List<Long> ids) {
        List<RecipeDescriptor> list = new ArrayList<RecipeDescriptor>();
        for (Long id : ids) {
            RecipeDescriptor d = Descriptors.recipeDescriptor(id);
            if (d != null) {
                list.add(d);
            }
        }
        return list;
    }

    /**
     * Counts every RECIPE_VIEW row of the recipe.
     */
    public Integer findRecipeViewCountInSmartFolder(Long recipeId, Long smartFolderId) {
        return Integer.valueOf((int) queryLong("SELECT COUNT(*) FROM RECIPE_VIEW WHERE RECIPE_ID = ?", recipeId));
    }

    /**
     * A negative id that matches a smart folder gives the derived list. Any other id, including an
     * unknown negative one, goes to the RECIPE_CATEGORY query.
     */
    public List<RecipeDescriptor> findRecipesForCategory(Long categoryId) {
        if (categoryId != null && categoryId.longValue() < 0) {
            Category smart = findSmartFolderById(categoryId);
            if (smart != null) {
                long id = categoryId.longValue();
                return descriptors(id == RECENTLY_ADDED_ID ? findRecentlyAddedRecipeIds()
                        : id == MOST_VIEWED_ID ? findMostViewedRecipeIds() : findMostRecentlyViewedRecipeIds());
            }
        }
        return new ArrayList<RecipeDescriptor>(Descriptors.recipes("WHERE D.TYPE = " + Descriptors.RECIPE
                + " AND D.ID IN (SELECT RECIPE_ID FROM RECIPE_CATEGORY WHERE CATEGORY_ID = ?)", categoryId));
    }

    public Category findSmartFolderById(Long id) {
        if (id == null) {
            return null;
        }
        for (Category c : findAllSmartFolders()) {
            if (c.getId().equals(id)) {
                return c;
            }
        }
        return null;
    }

    public Category findSmartFolderByName(String name) {
        for (Category c : findAllSmartFolders()) {
            if (c.getTitle().equals(name)) {
                return c;
            }
        }
        return null;
    }

    /**
     * A negative id matching a smart folder gets the built folder with no content. Any other id
     * gets findCategory, which also loads the recipes.
     */
    public Category getCategory(Long id) {
        Category smart = id != null && id.longValue() < 0 ? findSmartFolderById(id) : null;
        return smart != null ? smart : findCategory(id);
    }

    public void removeCategory(Category category, SyncOption syncOption) {
        if (category != null && category.getId() != null && category.getId().longValue() > 0) {
            DescriptorStore.delete(category.getId());
        }
    }

    /**
     * For any smart folder, this deletes all the recipe's view rows, so the recipe leaves both
     * viewed folders at once.
     */
    public void removeRecipeFromCategory(RecipeDescriptor recipe, Category category, SyncOption syncOption) {
        if (recipe == null || category == null) {
            return;
        }
        if (category.getDescriptorType() == DescriptorType.SMART_FOLDER) {
            update("DELETE FROM RECIPE_VIEW WHERE RECIPE_ID = ?", recipe.getId());
            return;
        }
        update("DELETE FROM RECIPE_CATEGORY WHERE RECIPE_ID = ? AND CATEGORY_ID = ?", recipe.getId(), category.getId());
    }

    /**
     * A null id inserts the category as a new descriptor, and any other id updates the stored one.
     */
    public void storeCategory(Category category, SyncOption syncOption) {
        if (category.getId() == null) {
            createCategory(category, syncOption);
        } else {
            DescriptorStore.update(category);
        }
    }

    /**
     * Sets the ordinal both on the object and in the store, so the two stay the same.
     */
    public void updateCategoryDisplayOrder(Category category, double displayOrdinal, SyncOption syncOption) {
        category.setDisplayOrdinal(displayOrdinal);
        DescriptorStore.setOrdinal(category.getId(), displayOrdinal);
    }
}
