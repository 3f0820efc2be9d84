/*
 * Reads and writes the descriptor tree of cookbooks, chapters, categories, recipes and menus as
 * static helpers shared by the service classes. Each loader builds SQL by appending a caller's
 * WHERE clause to a fixed SELECT, maps rows with one of the RowMapper constants and orders the
 * result through DescriptorStore.sorted. A full recipe is loaded in two steps: recipes() reads the
 * joined rows, then complete() adds ingredients, categories and the parent chapter with further
 * queries. The write path for a new recipe or menu runs insertRecipe: the descriptor row first,
 * then the RECIPE row, the ingredients and the category links, all keyed by the recipe id.
 */
package com.taldelin.dralevia.core.service.impl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.CookBookDescriptor;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.DescriptorType;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.Unit;

/** Loads cookbooks, chapters, categories, recipes and menus from the descriptor tables. */
final class Descriptors extends JdbcSupport {

    /**
     * Only static members are used, so no instance is ever created.
     */
    private Descriptors() {
    }

    /**
     * Left outer joins keep a descriptor that has no DESCRIPTOR_STATE or RECIPE row, with nulls in
     * those columns; fillRecipe turns null serves and times into defaults. The trailing space lets
     * callers append "WHERE ..." directly.
     */
    private static final String RECIPE_SELECT = "SELECT D.ID, D.TITLE, D.DESCRIPTION, D.PARENT, D.DISPLAY_ORDER, D.TYPE, D.THEME_ID,"
            + " S.UUID, S.EXTERNAL_ID, S.SHARE_STATE, S.PUBLISH_STATE, S.PRODUCT_UUID, S.DISPLAY_ORDINAL,"
            + " R.INSTRUCTIONS, R.SERVES, R.YIELD, R.RANK, R.COOKTIME, R.COOKTIME_STRING, R.PREPTIME, R.PREPTIME_STRING"
            + " FROM DESCRIPTOR D LEFT OUTER JOIN DESCRIPTOR_STATE S ON S.ID = D.ID LEFT OUTER JOIN RECIPE R ON R.ID = D.ID ";

    /**
     * Same descriptor and state columns as RECIPE_SELECT, joined to COOKBOOK for the PUBLISHER
     * column, which only this select provides.
     */
    private static final String COOKBOOK_SELECT = "SELECT D.ID, D.TITLE, D.DESCRIPTION, D.PARENT, D.DISPLAY_ORDER, D.TYPE, D.THEME_ID,"
            + " S.UUID, S.EXTERNAL_ID, S.SHARE_STATE, S.PUBLISH_STATE, S.PRODUCT_UUID, S.DISPLAY_ORDINAL, C.PUBLISHER"
            + " FROM DESCRIPTOR D LEFT OUTER JOIN DESCRIPTOR_STATE S ON S.ID = D.ID LEFT OUTER JOIN COOKBOOK C ON C.ID = D.ID ";

    /**
     * Type codes are concatenated into WHERE clauses as literals, so only the id values are bound
     * as parameters.
     */
    static final int COOKBOOK = DescriptorType.COOK_BOOK.value();
    static final int CHAPTER = DescriptorType.CHAPTER.value();
    static final int RECIPE = DescriptorType.RECIPE.value();
    static final int CATEGORY = DescriptorType.CATEGORY.value();
    static final int MENU = DescriptorType.MENU.value();

    // ---- cookbooks

    static final RowMapper<CookBook> COOKBOOK_ROW = new RowMapper<CookBook>() {
        // Needs a row from COOKBOOK_SELECT, since it reads PUBLISHER on top of what
        // DescriptorStore.fill maps.
        public CookBook map(ResultSet rs) throws SQLException {
            CookBook c = DescriptorStore.fill(new CookBook(), rs);
            c.setPublisher(rs.getString("PUBLISHER"));
            c.setProductUuid(rs.getString("PRODUCT_UUID"));
            return c;
        }
    };

    static final RowMapper<CookBookDescriptor> COOKBOOK_DESCRIPTOR_ROW = new RowMapper<CookBookDescriptor>() {
        // Reads only what DescriptorStore.fill maps, so it works with the plain
        // DescriptorStore.SELECT, which has no COOKBOOK join.
        public CookBookDescriptor map(ResultSet rs) throws SQLException {
            return DescriptorStore.fill(new CookBookDescriptor(), rs);
        }
    };

    /**
     * The where text is appended unchanged and params bind to its placeholders in order; an empty
     * where returns every descriptor the select yields, whatever its type.
     */
    static List<CookBook> cookBooks(String where, Object... params) {
        return DescriptorStore.sorted(query(COOKBOOK_SELECT + where, COOKBOOK_ROW, params));
    }

    /**
     * The type filter makes an id of a chapter or recipe give null rather than a wrongly typed
     * cookbook.
     */
    static CookBook cookBook(Long id) {
        if (id == null) {
            return null;
        }
        List<CookBook> list = cookBooks("WHERE D.ID = ? AND D.TYPE = " + COOKBOOK, id);
        return list.isEmpty() ? null : list.get(0);
    }

    static CookBookDescriptor cookBookDescriptor(Long id) {
        if (id == null) {
            return null;
        }
        // A lighter load than cookBook(): no COOKBOOK join, so publisher is not set.
        return queryOne(DescriptorStore.SELECT + "WHERE D.ID = ? AND D.TYPE = " + COOKBOOK, COOKBOOK_DESCRIPTOR_ROW, id);
    }

    // ---- chapters and categories

    static final RowMapper<Folder> FOLDER_ROW = new RowMapper<Folder>() {
        public Folder map(ResultSet rs) throws SQLException {
            return DescriptorStore.fill(new Folder(), rs);
        }
    };

    static final RowMapper<Category> CATEGORY_ROW = new RowMapper<Category>() {
        public Category map(ResultSet rs) throws SQLException {
            return DescriptorStore.fill(new Category(), rs);
        }
    };

    /**
     * Chapters and categories share DescriptorStore.SELECT and differ only in the Java class built
     * and the type filter the caller writes.
     */
    static List<Folder> folders(String where, Object... params) {
        return DescriptorStore.sorted(query(DescriptorStore.SELECT + where, FOLDER_ROW, params));
    }

    static Folder folder(Long id) {
        if (id == null) {
            return null;
        }
        // Filters on CHAPTER, so a category id gives null here; use category() for those.
        List<Folder> list = folders("WHERE D.ID = ? AND D.TYPE = " + CHAPTER, id);
        return list.isEmpty() ? null : list.get(0);
    }

    static List<Category> categories(String where, Object... params) {
        return DescriptorStore.sorted(query(DescriptorStore.SELECT + where, CATEGORY_ROW, params));
    }

    static Category category(Long id) {
        if (id == null) {
            return null;
        }
        // Filters on CATEGORY, so a chapter id gives null.
        List<Category> list = categories("WHERE D.ID = ? AND D.TYPE = " + CATEGORY, id);
        return list.isEmpty() ? null : list.get(0);
    }

    // ---- recipes and menus

    static final RowMapper<Recipe> RECIPE_ROW = new RowMapper<Recipe>() {
        public Recipe map(ResultSet rs) throws SQLException {
            // TYPE picks the class: a MENU row becomes a Menu, any other value, null included, a
            // plain Recipe; both are then filled the same way.
            Integer type = getInt(rs, "TYPE");
            Recipe r = type != null && type.intValue() == MENU ? new Menu() : new Recipe();
            DescriptorStore.fill(r, rs);
            fillRecipe(r, rs);
            return r;
        }
    };

    /**
     * Defaults keep the getters non-null for callers: SERVES null becomes 1, COOKTIME and PREPTIME
     * null become 0, while RANK stays null.
     */
    static void fillRecipe(Recipe r, ResultSet rs) throws SQLException {
        r.setInstructions(rs.getString("INSTRUCTIONS"));
        Integer serves = getInt(rs, "SERVES");
        r.setServes(serves == null ? Integer.valueOf(1) : serves);
        r.setYield(rs.getString("YIELD"));
        r.setRank(getInt(rs, "RANK"));
        Integer cook = getInt(rs, "COOKTIME");
        r.setCookTime(cook == null ? Integer.valueOf(0) : cook);
        r.setCookTimeString(rs.getString("COOKTIME_STRING"));
        Integer prep = getInt(rs, "PREPTIME");
        r.setPrepTime(prep == null ? Integer.valueOf(0) : prep);
        r.setPrepTimeString(rs.getString("PREPTIME_STRING"));
        // Must run after setCookTime and setPrepTime, since it unboxes their values; a row with
        // null COOKTIME gives 0 here instead of a NullPointerException.
        r.setCookTimeConvertedString(r.getCookTime().intValue());
        r.setPrepTimeConvertedString(r.getPrepTime().intValue());
    }

    /** Recipes (and menus) of the query without ingredients, in display order. */
    static List<Recipe> recipes(String where, Object... params) {
        // Ingredients and categories stay unset; call complete() on a result that needs them.
        return DescriptorStore.sorted(query(RECIPE_SELECT + where, RECIPE_ROW, params));
    }

    static final RowMapper<RecipeDescriptor> RECIPE_DESCRIPTOR_ROW = new RowMapper<RecipeDescriptor>() {
        public RecipeDescriptor map(ResultSet rs) throws SQLException {
            return DescriptorStore.fill(new RecipeDescriptor(), rs);
        }
    };

    /**
     * Filters on RECIPE only, so unlike recipe() a menu id gives no descriptor.
     */
    static RecipeDescriptor recipeDescriptor(Long id) {
        if (id == null) {
            return null;
        }
        return queryOne(DescriptorStore.SELECT + "WHERE D.ID = ? AND D.TYPE = " + RECIPE, RECIPE_DESCRIPTOR_ROW, id);
    }

    /** A recipe or menu with its ingredients, categories and parent chapter. */
    static Recipe recipe(Long id) {
        if (id == null) {
            return null;
        }
        // Accepts both recipe and menu rows; RECIPE_ROW then builds the matching class.
        List<Recipe> list = recipes("WHERE D.ID = ? AND D.TYPE IN (" + RECIPE + ", " + MENU + ")", id);
        if (list.isEmpty()) {
            return null;
        }
        Recipe r = list.get(0);
        // Runs only for the single found recipe, so list loads through recipes() avoid the
        // per-recipe queries.
        complete(r);
        return r;
    }

    /** Adds ingredients, categories and the parent chapter to a recipe loaded by {@link #recipes}. */
    static void complete(Recipe r) {
        // Ingredients whose parent is the recipe, ordered by DISPLAY_ORDER with ID breaking ties,
        // which storeIngredients keeps as 0..n-1.
        List<Ingredient> ingredients = Rows.live().ingredients("WHERE PARENT_ID = ? ORDER BY DISPLAY_ORDER, ID", r.getId());
        r.setIngredients(ingredients);
        // Categories come through the RECIPE_CATEGORY link table and are copied into a new
        // ArrayList the recipe can hold.
        r.setCategories(new ArrayList<Category>(categories(
                "WHERE D.TYPE = " + CATEGORY + " AND D.ID IN (SELECT CATEGORY_ID FROM RECIPE_CATEGORY WHERE RECIPE_ID = ?)",
                r.getId())));
        // folder() filters on CHAPTER, so a recipe whose parent is not a chapter keeps its parent
        // descriptor as it was.
        if (r.getParentId() != null) {
            Folder parent = folder(r.getParentId());
            if (parent != null) {
                r.setParentDescriptor(parent);
            }
        }
    }

    /** Any descriptor by id, typed after its TYPE column. */
    static Descriptor any(Long id) {
        if (id == null) {
            return null;
        }
        // Reads only TYPE first to choose the loader; an unknown id gives null without a second
        // query.
        Long type = queryOne("SELECT TYPE FROM DESCRIPTOR WHERE ID = ?", LONG, id);
        if (type == null) {
            return null;
        }
        // Type values 4 and 7 both load through recipe(); each typed loader checks the type again
        // in its own WHERE. A value with no case gets a plain Descriptor from
        // DescriptorStore.SELECT.
        switch (type.intValue()) {
            case 1:
                return cookBook(id);
            case 2:
                return folder(id);
            case 4:
            case 7:
                return recipe(id);
            case 6:
                return category(id);
            default:
                return queryOne(DescriptorStore.SELECT + "WHERE D.ID = ?", new RowMapper<Descriptor>() {
                    public Descriptor map(ResultSet rs) throws SQLException {
                        return DescriptorStore.fill(new Descriptor(), rs);
                    }
                }, id);
        }
    }

    // ---- writing recipes

    /**
     * Writes the RECIPE row of {@code r} (insert or update). Missing values are stored as the
     * one-time repairs of old workspaces leave them (updateRecipeRank, updateEmpty*): rank 0,
     * times 0, empty yield and time texts.
     */
    static void storeRecipeRow(Recipe r) {
        // One array serves both statements because INSERT and UPDATE list their placeholders in
        // the same order, ID last.
        Object[] values = new Object[] { r.getInstructions(), r.getServes() == null ? Integer.valueOf(1) : r.getServes(),
                r.getYield() == null ? "" : r.getYield(), r.getRank() == null ? Integer.valueOf(0) : r.getRank(),
                r.getCookTime() == null ? Integer.valueOf(0) : r.getCookTime(),
                r.getCookTimeString() == null ? "" : r.getCookTimeString(),
                r.getPrepTime() == null ? Integer.valueOf(0) : r.getPrepTime(),
                r.getPrepTimeString() == null ? "" : r.getPrepTimeString(), r.getId() };
        // An existence check picks insert or update, so the method works for new recipes and for
        // descriptors that had no RECIPE row yet.
        if (queryLong("SELECT COUNT(*) FROM RECIPE WHERE ID = ?", r.getId()) == 0) {
            update("INSERT INTO RECIPE (INSTRUCTIONS, SERVES, YIELD, RANK, COOKTIME, COOKTIME_STRING, PREPTIME, PREPTIME_STRING, ID)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", values);
        } else {
            update("UPDATE RECIPE SET INSTRUCTIONS = ?, SERVES = ?, YIELD = ?, RANK = ?, COOKTIME = ?, COOKTIME_STRING = ?,"
                    + " PREPTIME = ?, PREPTIME_STRING = ? WHERE ID = ?", values);
        }
    }

    /**
     * Makes the stored ingredients of the recipe or menu those of {@code r}, in list order: listed
     * ingredients with an id are updated, the others inserted, stored ones not listed deleted.
     */
    static void storeIngredients(Recipe r) {
        // Ids read before any change, so rows inserted below are never counted as stored and never
        // deleted.
        List<Long> stored = queryIds("SELECT ID FROM INGREDIENT WHERE PARENT_ID = ?", r.getId());
        List<Long> kept = new ArrayList<Long>();
        // A null list keeps nothing, so every stored ingredient of the recipe is deleted.
        if (r.getIngredients() != null) {
            int order = 0;
            for (Ingredient i : r.getIngredients()) {
                // Display order is renumbered from list position, 0 upward, replacing any order
                // the ingredient carried.
                i.setDisplayOrder(order++);
                // Only an id stored under this recipe and not yet seen in the list is updated; an
                // id from another recipe or a repeated id gets a new row. Example: stored {5, 9},
                // list [A id 5, B id 5, C no id]: A updates 5, B and C are inserted with new ids,
                // and 9 is deleted.
                if (i.getId() != null && stored.contains(i.getId()) && !kept.contains(i.getId())) {
                    updateIngredient(i);
                } else {
                    i.setId(insertIngredient(i, r.getId()));
                }
                kept.add(i.getId());
            }
        }
        // Stored ingredients missing from the list are removed one by one.
        for (Long id : stored) {
            if (!kept.contains(id)) {
                update("DELETE FROM INGREDIENT WHERE ID = ?", id);
            }
        }
    }

    /**
     * Gives a food and a unit that were typed but not stored yet (no id, a name) their stored row:
     * the one of that name, else a new one.
     */
    static void resolveNames(Ingredient i) {
        Food food = i.getFood();
        // Only a food with no id and a non-blank name is looked up; a food with an id is used as
        // it is.
        if (food != null && food.getId() == null && food.getName() != null && !food.getName().trim().isEmpty()) {
            // The trimmed name is matched exactly; with duplicates the lowest id wins, and only
            // when none match is a row inserted with frequency 0.
            Long id = queryOne("SELECT ID FROM FOOD WHERE NAME = ? ORDER BY ID", LONG, food.getName().trim());
            if (id == null) {
                id = insert("INSERT INTO FOOD (NAME, PLURAL_NAME, FREQUENCY) VALUES (?, ?, 0)", food.getName().trim(),
                        food.getPluralName());
            }
            food.setId(id);
        }
        Unit unit = i.getAmount() == null ? null : i.getAmount().getUnit();
        // A unit name is matched against the NAME, PLURAL_NAME and ABBREVIATION columns, lowest id
        // first, before a new unit row is made.
        if (unit != null && unit.getId() == null && unit.getName() != null && !unit.getName().trim().isEmpty()) {
            String name = unit.getName().trim();
            Long id = queryOne("SELECT ID FROM UNIT WHERE NAME = ? OR PLURAL_NAME = ? OR ABBREVIATION = ? ORDER BY ID", LONG,
                    name, name, name);
            if (id == null) {
                id = insert("INSERT INTO UNIT (NAME, PLURAL_NAME, ABBREVIATION) VALUES (?, ?, ?)", name,
                        unit.getPluralName(), unit.getAbbreviation());
            }
            unit.setId(id);
        }
    }

    /** Makes the RECIPE_CATEGORY links of the recipe those of its category list (when it has one). */
    static void storeCategories(Recipe r) {
        // A null list leaves the stored links untouched, while an empty list removes them all.
        if (r.getCategories() == null) {
            return;
        }
        // Links are replaced wholesale: all are deleted, then the list is inserted again.
        update("DELETE FROM RECIPE_CATEGORY WHERE RECIPE_ID = ?", r.getId());
        List<Long> done = new ArrayList<Long>();
        for (Category c : r.getCategories()) {
            // Skips null categories, missing or non-positive ids and ids already linked, so the
            // link table gets one row per category.
            if (c != null && c.getId() != null && c.getId().longValue() > 0 && !done.contains(c.getId())) {
                update("INSERT INTO RECIPE_CATEGORY (RECIPE_ID, CATEGORY_ID) VALUES (?, ?)", r.getId(), c.getId());
                done.add(c.getId());
            }
        }
    }

    /** Inserts an ingredient below the recipe or menu and counts one more use of its food and unit. */
    static Long insertIngredient(Ingredient i, Long parentId) {
        // Names are resolved first, so a newly created food or unit already has an id and its
        // frequency goes from 0 to 1 here.
        resolveNames(i);
        if (i.getFood() != null && i.getFood().getId() != null) {
            update("UPDATE FOOD SET FREQUENCY = FREQUENCY + 1 WHERE ID = ?", i.getFood().getId());
        }
        if (Rows.unitId(i.getAmount()) != null) {
            update("UPDATE UNIT SET FREQUENCY = FREQUENCY + 1 WHERE ID = ?", Rows.unitId(i.getAmount()));
        }
        // Returns what insert returns for the new row; storeIngredients stores it as the
        // ingredient id. The brand and linked recipe are written by id only.
        return insert("INSERT INTO INGREDIENT (AMOUNT_QTY, AMOUNT_QTY_STRING, AMOUNT_UNIT, PRE_QUALIFIER, POST_QUALIFIER,"
                + " INGREDIENT_FOOD_ID, INGREDIENT_RECIPE_ID, BRAND_ID, DISPLAY_ORDER, PARENT_ID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                Rows.quantity(i.getAmount()), Rows.quantityString(i.getAmount()), Rows.unitId(i.getAmount()),
                i.getPreQualifier(), i.getPostQualifier(), i.getFood() == null ? null : i.getFood().getId(),
                i.getRecipeDescriptor() == null ? null : i.getRecipeDescriptor().getId(),
                i.getBrand() == null ? null : i.getBrand().getId(), Integer.valueOf(i.getDisplayOrder()), parentId);
    }

    /**
     * Rewrites the row in place: the parent recipe and the food and unit frequencies are left as
     * they were.
     */
    static void updateIngredient(Ingredient i) {
        resolveNames(i);
        update("UPDATE INGREDIENT SET AMOUNT_QTY = ?, AMOUNT_QTY_STRING = ?, AMOUNT_UNIT = ?, PRE_QUALIFIER = ?,"
                + " POST_QUALIFIER = ?, INGREDIENT_FOOD_ID = ?, INGREDIENT_RECIPE_ID = ?, BRAND_ID = ?, DISPLAY_ORDER = ? WHERE ID = ?",
                Rows.quantity(i.getAmount()), Rows.quantityString(i.getAmount()), Rows.unitId(i.getAmount()),
                i.getPreQualifier(), i.getPostQualifier(), i.getFood() == null ? null : i.getFood().getId(),
                i.getRecipeDescriptor() == null ? null : i.getRecipeDescriptor().getId(),
                i.getBrand() == null ? null : i.getBrand().getId(), Integer.valueOf(i.getDisplayOrder()), i.getId());
    }

    /** Inserts the descriptor, RECIPE row and ingredients of a new recipe or menu below the parent. */
    static Long insertRecipe(Recipe r, Long parentId) {
        // The object's class picks the stored type; the rows written next use r.getId(), so they
        // follow the descriptor insert.
        DescriptorType type = r instanceof Menu ? DescriptorType.MENU : DescriptorType.RECIPE;
        Long id = DescriptorStore.insert(r, type, parentId);
        storeRecipeRow(r);
        storeIngredients(r);
        storeCategories(r);
        return id;
    }
}
