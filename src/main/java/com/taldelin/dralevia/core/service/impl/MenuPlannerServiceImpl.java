/*
 * Stores menus and labels. Menus are DESCRIPTOR rows read through Descriptors with a TYPE filter;
 * every write goes through upsert, which inserts a new descriptor or updates the descriptor, its
 * recipe row and, when a list is given, its ingredients. Labels are plain LABEL rows read and
 * written directly with the JdbcSupport helpers. The temp menu methods read temp_recipe_desc with
 * RecipeServiceImpl's temp mapper. They fill in recipe rows and ingredients only when temp_recipe
 * and temp_ingredient exist.
 */
package com.taldelin.dralevia.core.service.impl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.taldelin.dralevia.core.model.DescriptorType;
import com.taldelin.dralevia.core.model.Label;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.MenuPlannerService;

/**
 * {@link MenuPlannerService}: menus are DESCRIPTOR rows of type MENU with a RECIPE row; their items
 * are INGREDIENT rows (PARENT_ID = the menu, INGREDIENT_RECIPE_ID = the recipe or menu served).
 * Labels are LABEL rows.
 */
public class MenuPlannerServiceImpl extends JdbcSupport implements MenuPlannerService {

    /**
     * WHERE prefix that limits a descriptor query to menus; callers append further conditions
     * starting with AND.
     */
    private static final String MENUS = "WHERE D.TYPE = " + Descriptors.MENU + " ";

    /**
     * getInt reads a NULL DISPLAY_ORDER as 0.
     */
    static final RowMapper<Label> LABEL = new RowMapper<Label>() {
        public Label map(ResultSet rs) throws SQLException {
            Label l = new Label();
            l.setId(getLong(rs, "ID"));
            l.setLabelText(rs.getString("LABEL"));
            l.setDisplayOrder(rs.getInt("DISPLAY_ORDER"));
            return l;
        }
    };

    public Long createLabel(Label label, SyncOption syncOption) {
        // The label is filed under DescriptorType.MENU.value() as its parent type; the UUID set
        // below goes only onto the object, since the INSERT has no UUID column.
        Long id = insert("INSERT INTO LABEL (LABEL, DISPLAY_ORDER, PARENT_TYPE) VALUES (?, ?, ?)", label.getLabelText(),
                Integer.valueOf(label.getDisplayOrder()), Integer.valueOf(DescriptorType.MENU.value()));
        label.setId(id);
        if (label.getUuid() == null) {
            label.setUuid(UUID.randomUUID().toString());
        }
        return id;
    }

    public Long createMenuImport(Menu menu) {
        return createMenuImport(menu, SyncOption.SYNC);
    }

    public Long createMenuImport(Menu menu, SyncOption syncOption) {
        // Both import overloads go through upsert, so importing an existing menu id updates that
        // menu.
        return upsert(menu, syncOption).getId();
    }

    public void deleteLabel(Label label, SyncOption syncOption) {
        if (label != null && label.getId() != null) {
            update("DELETE FROM LABEL WHERE ID = ?", label.getId());
        }
    }

    public void deleteLabel(Long labelId, SyncOption syncOption) {
        if (labelId != null) {
            update("DELETE FROM LABEL WHERE ID = ?", labelId);
        }
    }

    public void deleteMenu(Menu menu, SyncOption syncOption) {
        if (menu != null && menu.getId() != null) {
            // Removal is delegated to DescriptorStore.delete; a null menu or id does nothing.
            DescriptorStore.delete(menu.getId());
        }
    }

    public Menu findMenuByName(String name) {
        if (name == null) {
            return null;
        }
        // Matches the trimmed name exactly, then reloads the first match through getMenu, which
        // returns null unless the loaded recipe is a Menu.
        List<Recipe> list = Descriptors.recipes(MENUS + "AND D.TITLE = ?", name.trim());
        return list.isEmpty() ? null : getMenu(list.get(0).getId());
    }

    public List<Label> getAllLabel(long parentType) {
        // Ordered by display order, with ties broken by id.
        return query("SELECT * FROM LABEL WHERE PARENT_TYPE = ? ORDER BY DISPLAY_ORDER, ID", LABEL, Long.valueOf(parentType));
    }

    public List<Menu> getAllMenu() {
        List<Menu> menus = new ArrayList<Menu>();
        // The cast relies on Descriptors returning Menu objects for descriptors of type MENU.
        for (Recipe r : Descriptors.recipes(MENUS)) {
            // with its ingredients: the menus of the Library are made into shopping lists and prints
            Descriptors.complete(r);
            menus.add((Menu) r);
        }
        return menus;
    }

    public List<Menu> getAllTempMenus() {
        List<Menu> menus = new ArrayList<Menu>();
        // A missing temp_recipe_desc gives an empty list, not null.
        if (!tableExists("temp_recipe_desc")) {
            return menus;
        }
        // Both table checks run once before the loop, and their results are passed to completeTemp
        // for every menu.
        boolean withRows = tableExists("temp_recipe");
        boolean withIngredients = tableExists("temp_ingredient");
        for (Recipe r : query("SELECT * FROM temp_recipe_desc WHERE TYPE = " + Descriptors.MENU + " ORDER BY DISPLAY_ORDER, ID",
                RecipeServiceImpl.TEMP_RECIPE)) {
            RecipeServiceImpl.completeTemp(r, withRows, withIngredients);
            menus.add((Menu) r);
        }
        return menus;
    }

    public Label getLabel(Long id) {
        if (id == null) {
            return null;
        }
        return queryOne("SELECT * FROM LABEL WHERE ID = ?", LABEL, id);
    }

    public Menu getMenu(Long id) {
        Recipe r = Descriptors.recipe(id);
        return r instanceof Menu ? (Menu) r : null;
    }

    public int getMenuLabelMaxDisplayOrder() {
        // queryLong gives 0 when there are no menu labels; the long result is cast to int.
        return (int) queryLong("SELECT MAX(DISPLAY_ORDER) FROM LABEL WHERE PARENT_TYPE = " + Descriptors.MENU);
    }

    public Long getMenuMaxId() {
        // Returns null when no menu exists, because it uses queryOne with LONG directly instead of
        // queryLong.
        Long id = queryOne("SELECT MAX(ID) FROM DESCRIPTOR WHERE TYPE = " + Descriptors.MENU, LONG);
        return id;
    }

    public Menu getTempMenu(Long id) {
        // A null id or a missing temp_recipe_desc returns null without a query.
        if (id == null || !tableExists("temp_recipe_desc")) {
            return null;
        }
        Recipe r = queryOne("SELECT * FROM temp_recipe_desc WHERE ID = ? AND TYPE = " + Descriptors.MENU,
                RecipeServiceImpl.TEMP_RECIPE, id);
        if (r == null) {
            return null;
        }
        RecipeServiceImpl.completeTemp(r, tableExists("temp_recipe"), tableExists("temp_ingredient"));
        return (Menu) r;
    }

    public void updateLabel(Label label, SyncOption syncOption) {
        // A label without an id is created instead, which gives it an id and a UUID.
        if (label.getId() == null) {
            createLabel(label, syncOption);
            return;
        }
        update("UPDATE LABEL SET LABEL = ?, DISPLAY_ORDER = ? WHERE ID = ?", label.getLabelText(),
                Integer.valueOf(label.getDisplayOrder()), label.getId());
    }

    public void updateLabelParentType(long parentType, Label label, SyncOption syncOption) {
        // A null label or id does nothing; only PARENT_TYPE is changed.
        if (label != null && label.getId() != null) {
            update("UPDATE LABEL SET PARENT_TYPE = ? WHERE ID = ?", Long.valueOf(parentType), label.getId());
        }
    }

    public void updateMenu(Menu menu, SyncOption syncOption) {
        upsert(menu, syncOption);
    }

    public Menu upsert(Menu menu, SyncOption syncOption) {
        // A null id and an id with no stored recipe are both treated as new; the id is cleared so
        // insertRecipe assigns a fresh one. For example, a menu carrying the unknown id 99 is
        // inserted and gets a new id.
        if (menu.getId() == null || Descriptors.recipe(menu.getId()) == null) {
            menu.setId(null);
            Descriptors.insertRecipe(menu, menu.getParentId());
        } else {
            DescriptorStore.update(menu);
            Descriptors.storeRecipeRow(menu);
            // A null ingredient list skips storeIngredients, so the stored items are left
            // unchanged.
            if (menu.getIngredients() != null) {
                Descriptors.storeIngredients(menu);
            }
        }
        return menu;
    }
}
