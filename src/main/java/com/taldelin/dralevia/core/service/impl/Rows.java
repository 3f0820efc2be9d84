/*
 * Turns rows of the unit, food, brand, nutrient, unit-equivalent, food-group and ingredient tables
 * into model objects, reading either the live tables or their temp_-prefixed copies according to
 * whether live() or temp() built the instance. The mappers build objects whose references to other
 * rows are id-only stubs. The list methods then replace the stubs with loaded objects: brands get
 * group, units, nutrients and volume/weight conversions, and ingredients get unit, food with
 * brands, brand and linked recipe. Units and brands looked up by id are cached in the instance, so
 * a fresh instance starts empty and a reused one keeps returning the objects it loaded first.
 */
package com.taldelin.dralevia.core.service.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.DescriptorType;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Group;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.Money;
import com.taldelin.dralevia.core.model.Nutrient;
import com.taldelin.dralevia.core.model.NutrientType;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.model.UnitType;
import com.taldelin.dralevia.core.model.VolumeWeightConversion;

/**
 * Maps the rows of units, foods, brands (with nutrients and volume/weight conversions), food groups
 * and ingredients to model objects. One instance reads either the live tables or the temp_* tables
 * an archive import loads (same columns); it caches units and brands for the duration of one call.
 */
final class Rows extends JdbcSupport {

    /**
     * Table names are fixed once in the constructor, so every query of an instance reads the same
     * set of tables.
     */
    final String unitTable;
    final String foodTable;
    final String brandTable;
    final String groupTable;
    final String nutrientTable;
    final String equivalentTable;
    final String ingredientTable;
    final String recipeDescTable;
    final boolean temp;

    /**
     * Per-instance caches for unit(Long) and brand(Long). A missing id is cached as null too, so
     * it is not queried again on that instance.
     */
    private final Map<Long, Unit> units = new HashMap<Long, Unit>();
    private final Map<Long, Brand> brands = new HashMap<Long, Brand>();

    private Rows(boolean temp) {
        this.temp = temp;
        // With temp true, "UNIT" becomes "temp_UNIT". The descriptor table is not prefixed: it is
        // "temp_recipe_desc" for temp and "DESCRIPTOR" for live.
        String p = temp ? "temp_" : "";
        unitTable = p + "UNIT";
        foodTable = p + "FOOD";
        brandTable = p + "BRAND";
        groupTable = p + "FOOD_GROUP";
        nutrientTable = p + "NUTRIENT";
        equivalentTable = p + "UNIT_EQUIVALENT";
        ingredientTable = p + "INGREDIENT";
        recipeDescTable = temp ? "temp_recipe_desc" : "DESCRIPTOR";
    }

    /** Reads the live tables. */
    static Rows live() {
        return new Rows(false);
    }

    /** Reads the temp_* tables of an archive import. */
    static Rows temp() {
        return new Rows(true);
    }

    // ---- units

    final RowMapper<Unit> unitMapper = new RowMapper<Unit>() {
        // The conversion unit is only an id stub here. resolveConversions or the caller loads it
        // later.
        public Unit map(ResultSet rs) throws SQLException {
            Unit u = new Unit();
            u.setId(getLong(rs, "ID"));
            u.setName(rs.getString("NAME"));
            u.setPluralName(rs.getString("PLURAL_NAME"));
            u.setAbbreviation(rs.getString("ABBREVIATION"));
            Integer measure = getInt(rs, "MEASURE");
            u.setMeasure(measure);
            u.setType(UnitType.fromValue(rs.getInt("UNIT_TYPE")));
            u.setAdjust(Boolean.valueOf(getFlag(rs, "ADJUST")));
            u.setConversionQuantityString(rs.getString("CONVERSION_QTY_STRING"));
            Long conversion = getLong(rs, "CONVERSION_UNIT");
            // A unit whose CONVERSION_UNIT equals its own ID gets no conversion unit, so resolving
            // never points a unit at itself.
            if (conversion != null && !conversion.equals(u.getId())) {
                Unit c = new Unit();
                c.setId(conversion);
                u.setConversionUnit(c);
            }
            return u;
        }
    };

    /** Replaces the id-only conversion units of the list by the stored units (one level deep). */
    List<Unit> resolveConversions(List<Unit> list) {
        // A conversion unit with a null name is treated as an unresolved stub. Each stub costs one
        // query outside the unit cache, and the loaded unit's own conversion unit stays a stub.
        for (Unit u : list) {
            if (u.getConversionUnit() != null && u.getConversionUnit().getName() == null) {
                Unit c = queryOne("SELECT * FROM " + unitTable + " WHERE ID = ?", unitMapper,
                        u.getConversionUnit().getId());
                u.setConversionUnit(c);
            }
        }
        return list;
    }

    List<Unit> units(String sqlTail, Object... params) {
        // sqlTail follows the table name, so it may hold WHERE, ORDER BY or nothing.
        return resolveConversions(query("SELECT * FROM " + unitTable + " " + sqlTail, unitMapper, params));
    }

    Unit unit(Long id) {
        if (id == null) {
            return null;
        }
        // containsKey, rather than a null check on get, lets a cached null stop repeated queries
        // for an id with no row.
        if (units.containsKey(id)) {
            return units.get(id);
        }
        List<Unit> list = units("WHERE ID = ?", id);
        Unit u = list.isEmpty() ? null : list.get(0);
        units.put(id, u);
        return u;
    }

    // ---- amounts

    static Amount amount(String quantityString, Unit unit) {
        // Returns null only when both parts are absent. Either part alone still gives an Amount.
        if (quantityString == null && unit == null) {
            return null;
        }
        Amount a = new Amount();
        a.setQuantityString(quantityString);
        a.setUnit(unit);
        return a;
    }

    static String quantityString(Amount a) {
        return a == null ? null : a.getQuantityString();
    }

    static Long unitId(Amount a) {
        return a == null || a.getUnit() == null ? null : a.getUnit().getId();
    }

    static BigDecimal quantity(Amount a) {
        if (a == null || a.getQuantity() == null) {
            return null;
        }
        // Converts through double and keeps 7 decimals with HALF_UP. For example, 1/3 gives
        // 0.3333333 and 2.5 gives 2.5000000.
        return BigDecimal.valueOf(a.getQuantity().doubleValue()).setScale(7, RoundingMode.HALF_UP);
    }

    // ---- food groups and nutrient types

    static final RowMapper<Group> GROUP = new RowMapper<Group>() {
        // GROUP_ORDER is read with getInt, so a NULL order becomes 0.
        public Group map(ResultSet rs) throws SQLException {
            Group g = new Group();
            g.setId(getLong(rs, "ID"));
            g.setName(rs.getString("NAME"));
            g.setOrder(rs.getInt("GROUP_ORDER"));
            g.setPerishable(Boolean.valueOf(getFlag(rs, "PERISHABLE")));
            return g;
        }
    };

    Group group(Long id) {
        if (id == null) {
            return null;
        }
        // Group lookups are not cached, so each call runs a query, once per brand that has a
        // group.
        return queryOne("SELECT * FROM " + groupTable + " WHERE ID = ?", GROUP, id);
    }

    static final RowMapper<NutrientType> NUTRIENT_TYPE = new RowMapper<NutrientType>() {
        public NutrientType map(ResultSet rs) throws SQLException {
            NutrientType t = new NutrientType();
            t.setId(getLong(rs, "ID"));
            t.setName(rs.getString("NAME"));
            return t;
        }
    };

    static NutrientType nutrientType(Long id) {
        if (id == null) {
            return null;
        }
        // Static, so it reads the unprefixed NUTRIENT_TYPE table for both live and temp instances.
        return queryOne("SELECT * FROM NUTRIENT_TYPE WHERE ID = ?", NUTRIENT_TYPE, id);
    }

    // ---- brands

    private final RowMapper<Brand> brandMapper = new RowMapper<Brand>() {
        // Group and units are left as id stubs and PRICE_VALUE is wrapped in a Money only when
        // non-null. complete() does the rest.
        public Brand map(ResultSet rs) throws SQLException {
            Brand b = new Brand();
            b.setId(getLong(rs, "ID"));
            b.setName(rs.getString("NAME"));
            Long group = getLong(rs, "FOOD_GROUP_ID");
            if (group != null) {
                Group g = new Group();
                g.setId(group);
                b.setGroup(g);
            }
            b.setDivide(Boolean.valueOf(getFlag(rs, "DIVIDE")));
            BigDecimal price = rs.getBigDecimal("PRICE_VALUE");
            if (price != null) {
                Money m = new Money();
                m.setValue(price);
                b.setPrice(m);
            }
            Long packageUnit = getLong(rs, "PACKAGE_UNIT");
            Long servingUnit = getLong(rs, "SERVING_UNIT");
            // amount() returns null when both the quantity string and the unit id are absent, so a
            // brand without a package size has a null package size.
            b.setPackageSize(amount(rs.getString("PACKAGE_QTY_STRING"), packageUnit == null ? null : stub(packageUnit)));
            b.setServingSize(amount(rs.getString("SERVING_QTY_STRING"), servingUnit == null ? null : stub(servingUnit)));
            b.setServingsPerContinerString(rs.getString("SERVING_PER_CONTAINER_STRING"));
            b.setUpc(rs.getString("UPC"));
            return b;
        }
    };

    private static Unit stub(Long id) {
        Unit u = new Unit();
        u.setId(id);
        return u;
    }

    private Unit resolve(Unit stub) {
        // Goes through unit(Long), so it uses and fills the instance's unit cache.
        return stub == null ? null : unit(stub.getId());
    }

    /** Brands of the query with group, units, nutrients and conversions. */
    List<Brand> brands(String sqlTail, Object... params) {
        // complete runs per brand, which costs a group query plus a nutrient query and a
        // conversion query for each brand returned.
        List<Brand> list = query("SELECT * FROM " + brandTable + " " + sqlTail, brandMapper, params);
        for (Brand b : list) {
            complete(b);
        }
        return list;
    }

    private void complete(Brand b) {
        if (b.getGroup() != null) {
            b.setGroup(group(b.getGroup().getId()));
        }
        if (b.getPackageSize() != null) {
            b.getPackageSize().setUnit(resolve(b.getPackageSize().getUnit()));
        }
        if (b.getServingSize() != null) {
            b.getServingSize().setUnit(resolve(b.getServingSize().getUnit()));
        }
        // ARRAY returns the values in the SELECT's column order, so r[0] is ID, r[1] NUTRIENT_TYPE
        // and r[3] QUANTITY_STRING.
        List<Object[]> nutrientRows = query("SELECT ID, NUTRIENT_TYPE, UNIT_ID, QUANTITY_STRING FROM " + nutrientTable
                + " WHERE BRAND_ID = ? ORDER BY NUTRIENT_TYPE", ARRAY, b.getId());
        List<Nutrient> nutrients = new ArrayList<Nutrient>();
        for (Object[] r : nutrientRows) {
            Nutrient n = new Nutrient();
            n.setId(toLong(r[0]));
            n.setType(nutrientType(toLong(r[1])));
            n.setQuantityString((String) r[3]);
            nutrients.add(n);
        }
        b.setNutrients(nutrients);
        // Column positions follow this SELECT: r[1] and r[2] give the volume, r[3] and r[4] the
        // weight, each unit resolved through the cache.
        List<Object[]> eqRows = query("SELECT ID, VOLUME_QTY_STRING, VOLUME_UNIT, WEIGHT_QTY_STRING, WEIGHT_UNIT FROM "
                + equivalentTable + " WHERE BRAND_ID = ? ORDER BY ID", ARRAY, b.getId());
        List<VolumeWeightConversion> conversions = new ArrayList<VolumeWeightConversion>();
        for (Object[] r : eqRows) {
            VolumeWeightConversion v = new VolumeWeightConversion();
            v.setId(toLong(r[0]));
            v.setVolume(amount((String) r[1], unit(toLong(r[2]))));
            v.setWeight(amount((String) r[3], unit(toLong(r[4]))));
            conversions.add(v);
        }
        b.setVolumeWeightConversions(conversions);
    }

    Brand brand(Long id) {
        if (id == null) {
            return null;
        }
        // Like unit(Long), a cached null stops a repeated query for a missing brand.
        if (brands.containsKey(id)) {
            return brands.get(id);
        }
        List<Brand> list = brands("WHERE ID = ?", id);
        Brand b = list.isEmpty() ? null : list.get(0);
        brands.put(id, b);
        return b;
    }

    static final RowMapper<Object[]> ARRAY = new RowMapper<Object[]>() {
        public Object[] map(ResultSet rs) throws SQLException {
            // JDBC columns are numbered from 1, so array slot i holds column i + 1.
            int n = rs.getMetaData().getColumnCount();
            Object[] row = new Object[n];
            for (int i = 0; i < n; i++) {
                row[i] = rs.getObject(i + 1);
            }
            return row;
        }
    };

    // ---- foods

    private final RowMapper<Food> foodMapper = new RowMapper<Food>() {
        // The default brand is read as an id stub. foods() decides whether it is loaded.
        public Food map(ResultSet rs) throws SQLException {
            Food f = new Food();
            f.setId(getLong(rs, "ID"));
            f.setName(rs.getString("NAME"));
            f.setPluralName(rs.getString("PLURAL_NAME"));
            Long defaultBrand = getLong(rs, "DEFAULT_BRAND");
            if (defaultBrand != null) {
                Brand b = new Brand();
                b.setId(defaultBrand);
                f.setDefaultBrand(b);
            }
            return f;
        }
    };

    /** Foods of the query; with {@code withBrands} also their brands and default brand. */
    List<Food> foods(String sqlTail, boolean withBrands, Object... params) {
        // With withBrands false, the default brand stays a stub and the brand list is empty. With
        // true, the default brand comes from the brand cache and the brand list is queried anew
        // through brands().
        List<Food> list = query("SELECT * FROM " + foodTable + " " + sqlTail, foodMapper, params);
        for (Food f : list) {
            if (f.getDefaultBrand() != null) {
                f.setDefaultBrand(withBrands ? brand(f.getDefaultBrand().getId()) : f.getDefaultBrand());
            }
            if (withBrands) {
                // The join table name is built here, not stored in a field, using the same temp
                // flag.
                f.setBrands(brands("WHERE ID IN (SELECT BRAND_ID FROM " + (temp ? "temp_FOOD_BRAND" : "FOOD_BRAND")
                        + " WHERE FOOD_ID = ?) ORDER BY NAME", f.getId()));
            } else {
                f.setBrands(new ArrayList<Brand>());
            }
        }
        return list;
    }

    Food food(Long id, boolean withBrands) {
        if (id == null) {
            return null;
        }
        // Returns the first matching food, or null when there is none.
        List<Food> list = foods("WHERE ID = ?", withBrands, id);
        return list.isEmpty() ? null : list.get(0);
    }

    // ---- ingredients

    private final RowMapper<Ingredient> ingredientMapper = new RowMapper<Ingredient>() {
        // Unit, food, linked recipe and brand are read as id stubs for ingredients() to load. A
        // NULL DISPLAY_ORDER becomes 0 through getInt.
        public Ingredient map(ResultSet rs) throws SQLException {
            Ingredient i = new Ingredient();
            i.setId(getLong(rs, "ID"));
            Long unit = getLong(rs, "AMOUNT_UNIT");
            i.setAmount(amount(rs.getString("AMOUNT_QTY_STRING"), unit == null ? null : stub(unit)));
            i.setPreQualifier(rs.getString("PRE_QUALIFIER"));
            i.setPostQualifier(rs.getString("POST_QUALIFIER"));
            Long food = getLong(rs, "INGREDIENT_FOOD_ID");
            if (food != null) {
                Food f = new Food();
                f.setId(food);
                i.setFood(f);
            }
            Long recipe = getLong(rs, "INGREDIENT_RECIPE_ID");
            if (recipe != null) {
                RecipeDescriptor d = new RecipeDescriptor();
                d.setId(recipe);
                i.setRecipeDescriptor(d);
            }
            Long brand = getLong(rs, "BRAND_ID");
            if (brand != null) {
                Brand b = new Brand();
                b.setId(brand);
                i.setBrand(b);
            }
            i.setDisplayOrder(rs.getInt("DISPLAY_ORDER"));
            return i;
        }
    };

    /** Ingredients of the query with unit, food (and its brands), brand and linked recipe or menu. */
    List<Ingredient> ingredients(String sqlTail, Object... params) {
        List<Ingredient> list = query("SELECT * FROM " + ingredientTable + " " + sqlTail, ingredientMapper, params);
        // This map lives for one call only, so each distinct food is loaded once per call, while
        // units and brands go through the instance caches.
        Map<Long, Food> foods = new HashMap<Long, Food>();
        for (Ingredient i : list) {
            if (i.getAmount() != null) {
                i.getAmount().setUnit(resolve(i.getAmount().getUnit()));
            }
            if (i.getFood() != null) {
                Long id = i.getFood().getId();
                // containsKey keeps a food with no row, stored as null, from being queried again,
                // and the ingredient's food then becomes null.
                if (!foods.containsKey(id)) {
                    foods.put(id, food(id, true));
                }
                i.setFood(foods.get(id));
            }
            if (i.getBrand() != null) {
                i.setBrand(brand(i.getBrand().getId()));
            }
            if (i.getRecipeDescriptor() != null) {
                i.setRecipeDescriptor(linkedRecipe(i.getRecipeDescriptor().getId()));
            }
        }
        return list;
    }

    /** The recipe or menu an ingredient names, with id, title, type and parent only. */
    RecipeDescriptor linkedRecipe(Long id) {
        // Reads from recipeDescTable, so temp instances look in temp_recipe_desc. If no row has
        // the id, a descriptor holding only that id is returned, so the ingredient keeps its link.
        List<Object[]> rows = query("SELECT ID, TITLE, TYPE, PARENT, DESCRIPTION FROM " + recipeDescTable + " WHERE ID = ?",
                ARRAY, id);
        if (rows.isEmpty()) {
            RecipeDescriptor d = new RecipeDescriptor();
            d.setId(id);
            return d;
        }
        Object[] r = rows.get(0);
        Long type = toLong(r[2]);
        // A TYPE equal to the menu type value gives a Menu. Any other value, or NULL, gives a
        // plain RecipeDescriptor.
        RecipeDescriptor d = type != null && type.intValue() == DescriptorType.MENU.value() ? new Menu()
                : new RecipeDescriptor();
        d.setId(toLong(r[0]));
        d.setTitle((String) r[1]);
        d.setParentId(toLong(r[3]));
        d.setDescription((String) r[4]);
        return d;
    }
}
