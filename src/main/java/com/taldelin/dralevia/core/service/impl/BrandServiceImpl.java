/*
 * Stores brands in BRAND together with their nutrient and volume-to-weight rows, links brands to
 * foods through FOOD_BRAND, and keeps the food groups in FOOD_GROUP. Reads build a SQL tail (WHERE
 * and ORDER BY) and hand it to Rows.live(), or to Rows.temp() for the import tables. Brand
 * inserts, updates and deletes, new food links and group replacement call AppValues.touch with
 * BRANDS, so wasModifiedSince can tell callers to reload. Group inserts, updates and deletes do
 * not touch it. initialize fills the contents snapshot that getContents returns.
 */
package com.taldelin.dralevia.core.service.impl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Group;
import com.taldelin.dralevia.core.model.Nutrient;
import com.taldelin.dralevia.core.model.NutrientType;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.model.UnitType;
import com.taldelin.dralevia.core.model.VolumeWeightConversion;
import com.taldelin.dralevia.core.service.BrandService;

/**
 * {@link BrandService} on BRAND with its NUTRIENT and UNIT_EQUIVALENT rows, FOOD_BRAND and
 * FOOD_GROUP.
 */
public class BrandServiceImpl extends JdbcSupport implements BrandService {

    /**
     * This is the APP_VALUE name suffix, so brand changes are stamped under "modified.brands".
     */
    static final String BRANDS = "brands";

    /** The brands of the brands editor, loaded by {@link #initialize()}. */
    private Object[] contents = new Object[0];

    public void addBrandToFood(Food food, Long brandId, SyncOption syncOption) {
        if (food != null && food.getId() != null && brandId != null) {
            addBrandToFood(food.getId().longValue(), brandId.longValue());
        }
    }

    /**
     * The row is checked before it is inserted, which keeps one FOOD_BRAND row per food and brand
     * pair. The touch happens only when a row is added, so repeated calls do not mark the brands
     * as modified.
     */
    public void addBrandToFood(long foodId, long brandId) {
        if (queryLong("SELECT COUNT(*) FROM FOOD_BRAND WHERE FOOD_ID = ? AND BRAND_ID = ?", Long.valueOf(foodId),
                Long.valueOf(brandId)) == 0) {
            insert("INSERT INTO FOOD_BRAND (FOOD_ID, BRAND_ID) VALUES (?, ?)", Long.valueOf(foodId), Long.valueOf(brandId));
            AppValues.touch(BRANDS);
        }
    }

    public Long createBrand(Brand brand) {
        return createBrand(brand, SyncOption.SYNC);
    }

    /**
     * The generated id is set on the brand before storeDetails runs, because the NUTRIENT and
     * UNIT_EQUIVALENT rows are written with that brand id.
     */
    public Long createBrand(Brand brand, SyncOption syncOption) {
        Long id = insert("INSERT INTO BRAND (NAME, FOOD_GROUP_ID, DIVIDE, PRICE_VALUE, PRICE_CURRENCY, PACKAGE_QTY_STRING,"
                + " PACKAGE_UNIT, SERVING_QTY_STRING, SERVING_UNIT, SERVING_PER_CONTAINER_STRING, UPC)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", columns(brand));
        brand.setId(id);
        storeDetails(brand);
        AppValues.touch(BRANDS);
        return id;
    }

    /**
     * The value order must match the column list of both the INSERT in createBrand and the UPDATE
     * in updateBrandToDb. Divide is stored as 1 or 0, and a missing group or price becomes NULL.
     */
    private static Object[] columns(Brand b) {
        return new Object[] { b.getName(), b.getGroup() == null ? null : b.getGroup().getId(),
                Integer.valueOf(b.getDivide() ? 1 : 0),
                b.getPrice() == null ? null : b.getPrice().getBigDecimalValue(), null,
                Rows.quantityString(b.getPackageSize()), Rows.unitId(b.getPackageSize()),
                Rows.quantityString(b.getServingSize()), Rows.unitId(b.getServingSize()),
                b.getServingsPerContinerString(), b.getUpc() };
    }

    /** Replaces the NUTRIENT and UNIT_EQUIVALENT rows of the brand by its lists (when set). */
    private static void storeDetails(Brand b) {
        // A null list leaves the stored rows untouched. A non-null list replaces them all by
        // deleting and then inserting, so an empty list clears them.
        if (b.getNutrients() != null) {
            update("DELETE FROM NUTRIENT WHERE BRAND_ID = ?", b.getId());
            for (Nutrient n : b.getNutrients()) {
                // Entries with no type or with a blank quantity are skipped, and the quantity is
                // trimmed, so " 12 " is stored as "12".
                if (n == null || n.getType() == null || n.getQuantityString() == null
                        || n.getQuantityString().trim().isEmpty()) {
                    continue;
                }
                // Each stored nutrient gets its new row id written back.
                n.setId(insert("INSERT INTO NUTRIENT (NUTRIENT_TYPE, UNIT_ID, QUANTITY_STRING, BRAND_ID) VALUES (?, ?, ?, ?)",
                        n.getType().getId(), null, n.getQuantityString().trim(), b.getId()));
            }
        }
        // The same rule applies: a null list keeps the existing equivalents, and any other list
        // replaces them. Each stored entry gets its new id.
        if (b.getVolumeWeightConversions() != null) {
            update("DELETE FROM UNIT_EQUIVALENT WHERE BRAND_ID = ?", b.getId());
            for (VolumeWeightConversion v : b.getVolumeWeightConversions()) {
                if (v == null) {
                    continue;
                }
                v.setId(insert("INSERT INTO UNIT_EQUIVALENT (VOLUME_QTY_STRING, VOLUME_UNIT, WEIGHT_QTY_STRING, WEIGHT_UNIT, BRAND_ID)"
                        + " VALUES (?, ?, ?, ?, ?)", Rows.quantityString(v.getVolume()), Rows.unitId(v.getVolume()),
                        Rows.quantityString(v.getWeight()), Rows.unitId(v.getWeight()), b.getId()));
            }
        }
    }

    public Long createGroup(Group group) {
        return createGroup(group, SyncOption.SYNC);
    }

    /**
     * The generated id is written back to the group. This does not touch BRANDS, so
     * wasModifiedSince does not report new groups.
     */
    public Long createGroup(Group group, SyncOption syncOption) {
        Long id = insert("INSERT INTO FOOD_GROUP (NAME, GROUP_ORDER, PERISHABLE) VALUES (?, ?, ?)", group.getName(),
                group.getOrder(), Boolean.valueOf(group.getPerishable()));
        group.setId(id);
        return id;
    }

    public void deleteBrandInDb(Brand brand) {
        deleteBrandInDb(brand, SyncOption.SYNC);
    }

    public void deleteBrandInDb(Brand brand, SyncOption syncOption) {
        if (brand != null && brand.getId() != null) {
            update("DELETE FROM BRAND WHERE ID = ?", brand.getId());
            AppValues.touch(BRANDS);
        }
    }

    public void deleteGroup(Long groupId) {
        update("DELETE FROM FOOD_GROUP WHERE ID = ?", groupId);
    }

    /**
     * Ordering by name and then id gives brands that share a name a stable order.
     */
    public List<Brand> findAllBrands() {
        return Rows.live().brands("ORDER BY NAME, ID");
    }

    /**
     * The LinkedHashSet keeps the query order by id. Brands that are equal under Brand.equals
     * collapse into one entry.
     */
    public Set<Brand> findAllBrandsByName(String name) {
        return new LinkedHashSet<Brand>(Rows.live().brands("WHERE NAME = ? ORDER BY ID", trim(name)));
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }

    public List<Group> findAllGroups() {
        return query("SELECT * FROM FOOD_GROUP ORDER BY GROUP_ORDER, NAME", Rows.GROUP);
    }

    public Brand findBrand(Long id) {
        return Rows.live().brand(id);
    }

    /**
     * Returns the brands with the trimmed name that are linked to the food in FOOD_BRAND, ordered
     * by id.
     */
    public List<Brand> findBrandByFoodIdBrandName(Long foodId, String brandName) {
        return Rows.live().brands("WHERE NAME = ? AND ID IN (SELECT BRAND_ID FROM FOOD_BRAND WHERE FOOD_ID = ?) ORDER BY ID",
                trim(brandName), foodId);
    }

    public List<Brand> findBrandsByFoodId(Long foodId) {
        return Rows.live().brands("WHERE ID IN (SELECT BRAND_ID FROM FOOD_BRAND WHERE FOOD_ID = ?) ORDER BY NAME", foodId);
    }

    public List<Brand> findBrandsByFoodIdOrdered(Long foodId) {
        return findBrandsByFoodId(foodId);
    }

    public List<Group> findGroupByName(String name) {
        return query("SELECT * FROM FOOD_GROUP WHERE NAME = ? ORDER BY ID", Rows.GROUP, trim(name));
    }

    public int findMaxOrder() {
        return (int) queryLong("SELECT MAX(GROUP_ORDER) FROM FOOD_GROUP");
    }

    /**
     * Returns null without querying when id is null or when the temp_brand table does not exist.
     */
    public Brand findTempBrand(Long id) {
        if (id == null || !tableExists("temp_brand")) {
            return null;
        }
        return Rows.temp().brand(id);
    }

    public Set<Brand> getAllBrandByName(String name) {
        return findAllBrandsByName(name);
    }

    public List<Brand> getAllBrands() {
        return findAllBrands();
    }

    /**
     * column is placed into the SQL as text. Values that are null, blank or repeated are dropped,
     * and the ORDER BY order is kept. For example, rows [null, "cup", "cup", "gram"] give ["cup",
     * "gram"].
     */
    private static String[] unitColumn(String column, UnitType type) {
        List<String> values = new ArrayList<String>();
        String sql = "SELECT " + column + " FROM UNIT" + (type == null ? "" : " WHERE UNIT_TYPE = ?") + " ORDER BY " + column;
        List<String> rows = type == null ? query(sql, STRING) : query(sql, STRING, Integer.valueOf(type.getUnitTypeValue()));
        for (String v : rows) {
            if (v != null && !v.trim().isEmpty() && !values.contains(v)) {
                values.add(v);
            }
        }
        return values.toArray(new String[values.size()]);
    }

    public String[] getAllUnitAbbreviations() {
        return unitColumn("ABBREVIATION", null);
    }

    public String[] getAllUnits() {
        return unitColumn("NAME", null);
    }

    public String[] getAllVolumeUnitAbbreviations() {
        return unitColumn("ABBREVIATION", UnitType.VOLUME);
    }

    public String[] getAllVolumeUnits() {
        return unitColumn("NAME", UnitType.VOLUME);
    }

    public String[] getAllWeightUnitAbbreviations() {
        return unitColumn("ABBREVIATION", UnitType.WEIGHT);
    }

    public String[] getAllWeightUnits() {
        return unitColumn("NAME", UnitType.WEIGHT);
    }

    public Brand getBrand(long id) {
        return Rows.live().brand(Long.valueOf(id));
    }

    public List<Brand> getBrandByFoodIdBrandName(Long foodId, String brandName) {
        return findBrandByFoodIdBrandName(foodId, brandName);
    }

    public List<Brand> getBrandsByFoodId(Long foodId) {
        return findBrandsByFoodId(foodId);
    }

    /**
     * Synchronized with initialize, so a caller sees the array that initialize last assigned.
     */
    public synchronized Object[] getContents() {
        return contents;
    }

    /**
     * When several groups share the name, the one with the lowest id is returned.
     */
    public Group getFoodGroupByName(String name) {
        List<Group> groups = findGroupByName(name);
        return groups.isEmpty() ? null : groups.get(0);
    }

    public String[] getFoodGroups() {
        List<String> names = query("SELECT NAME FROM FOOD_GROUP ORDER BY GROUP_ORDER, NAME", STRING);
        return names.toArray(new String[names.size()]);
    }

    public int getMaxBrandId() {
        return (int) queryLong("SELECT MAX(ID) FROM BRAND");
    }

    public NutrientType getNutrientTypeByIDFromDb(long id) {
        return Rows.nutrientType(Long.valueOf(id));
    }

    public Brand getTempBrand(Long id) {
        return findTempBrand(id);
    }

    public Unit getUnitByAbbreviation(String abbreviation) {
        List<Unit> units = Rows.live().units("WHERE ABBREVIATION = ? ORDER BY ID", trim(abbreviation));
        return units.isEmpty() ? null : units.get(0);
    }

    public Unit getUnitByName(String name) {
        List<Unit> units = Rows.live().units("WHERE NAME = ? ORDER BY ID", trim(name));
        return units.isEmpty() ? null : units.get(0);
    }

    /**
     * Takes a snapshot of all brands ordered by name. Later writes do not change it until
     * initialize runs again.
     */
    public synchronized void initialize() {
        contents = findAllBrands().toArray();
    }

    public Long insertBrandToDb(Brand brand) {
        return createBrand(brand, SyncOption.SYNC);
    }

    public Long insertBrandToDbForImport(Brand brand) {
        return createBrand(brand, SyncOption.SYNC);
    }

    public Long insertBrandToDbForImport(Brand brand, SyncOption syncOption) {
        return createBrand(brand, syncOption);
    }

    /**
     * Returns the number of rows deleted, or 0 without a query when the group or its id is null.
     */
    public int removeGroup(Group group, SyncOption syncOption) {
        if (group == null || group.getId() == null) {
            return 0;
        }
        return update("DELETE FROM FOOD_GROUP WHERE ID = ?", group.getId());
    }

    /** Moves the brands of the group OLD_ID to the group NEW_ID. */
    public void replaceFoodGroup(Map<String, ?> replacement) {
        // Brand rows change here, so the touch lets wasModifiedSince report the move.
        update("UPDATE BRAND SET FOOD_GROUP_ID = ? WHERE FOOD_GROUP_ID = ?", toLong(replacement.get("NEW_ID")),
                toLong(replacement.get("OLD_ID")));
        AppValues.touch(BRANDS);
    }

    /**
     * where turns the caller's condition into the WHERE part placed in front of ORDER BY NAME.
     */
    public List<Brand> searchBrandByName(String condition) {
        return Rows.live().brands(where(condition) + "ORDER BY NAME");
    }

    public List<Brand> searchBrandByNameFromId(String condition, Long foodId) {
        return Rows.live().brands(whereAnd(condition, "ID IN (SELECT BRAND_ID FROM FOOD_BRAND WHERE FOOD_ID = ?)")
                + "ORDER BY NAME", foodId);
    }

    /**
     * When idList gives null, an empty list is returned without a query. Otherwise the id list is
     * placed inside IN (...).
     */
    public List<Brand> searchBrandByNameFromId(String condition, String brandIds) {
        String list = idList(brandIds);
        if (list == null) {
            return new ArrayList<Brand>();
        }
        return Rows.live().brands(whereAnd(condition, "ID IN (" + list + ")") + "ORDER BY NAME");
    }

    /**
     * The brand whose id equals brandId is moved to the front, and the rest stay sorted by name.
     * For example, [A(5), B(7), C(9)] with brandId "9" gives [C, A, B]. A brandId that is not a
     * number, or that matches no brand, leaves the order by name.
     */
    public List<Brand> searchBrandNameFromId(String condition, Object brandId) {
        List<Brand> brands = Rows.live().brands(where(condition) + "ORDER BY NAME, ID");
        Long id = null;
        try {
            id = toLong(brandId);
        } catch (NumberFormatException e) {
            // not an id: keep the order by name
        }
        // The loop also checks id != null, so a null or unparsable brandId skips the search.
        for (int i = 0; id != null && i < brands.size(); i++) {
            if (id.equals(brands.get(i).getId())) {
                brands.add(0, brands.remove(i));
                break;
            }
        }
        return brands;
    }

    public int selectBrandsCount() {
        return (int) queryLong("SELECT COUNT(*) FROM BRAND");
    }

    /**
     * A null id inserts the brand and assigns it an id. Any other id updates the row with that id.
     */
    public void storeBrandToDatastore(Brand brand, SyncOption syncOption) {
        if (brand.getId() == null) {
            createBrand(brand, syncOption);
        } else {
            updateBrandToDb(brand);
        }
    }

    public void storeGroup(Group group, SyncOption syncOption) {
        if (group.getId() == null) {
            createGroup(group, syncOption);
        } else {
            update("UPDATE FOOD_GROUP SET NAME = ?, GROUP_ORDER = ?, PERISHABLE = ? WHERE ID = ?", group.getName(),
                    group.getOrder(), Boolean.valueOf(group.getPerishable()), group.getId());
        }
    }

    /**
     * The params are the column values followed by the id for WHERE. With the 11 values of
     * columns, that makes 12 parameters, with the id at index 11.
     */
    public void updateBrandToDb(Brand brand) {
        Object[] c = columns(brand);
        Object[] params = new Object[c.length + 1];
        System.arraycopy(c, 0, params, 0, c.length);
        params[c.length] = brand.getId();
        update("UPDATE BRAND SET NAME = ?, FOOD_GROUP_ID = ?, DIVIDE = ?, PRICE_VALUE = ?, PRICE_CURRENCY = ?,"
                + " PACKAGE_QTY_STRING = ?, PACKAGE_UNIT = ?, SERVING_QTY_STRING = ?, SERVING_UNIT = ?,"
                + " SERVING_PER_CONTAINER_STRING = ?, UPC = ? WHERE ID = ?", params);
        storeDetails(brand);
        AppValues.touch(BRANDS);
    }

    public boolean wasModifiedSince(long time) {
        return AppValues.modifiedSince(BRANDS, time);
    }
}
