/*
 * Declares the operations on brands, their links to foods, food groups, units and nutrient types.
 * Many writes come in pairs. One overload takes a SyncOption, where SYNC records the change for
 * the cloud sync and NO_SYNC touches only the local database, and one does not. Unit names and
 * abbreviations are returned as plain String arrays in three sets: all units, volume units only
 * and weight units only.
 */
package com.taldelin.dralevia.core.service;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Group;
import com.taldelin.dralevia.core.model.NutrientType;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Unit;

/**
 * Brands (BRAND, NUTRIENT, UNIT_EQUIVALENT), the foods they belong to (FOOD_BRAND) and the food
 * groups (FOOD_GROUP). Search methods that take a condition expect the caller's SQL WHERE clause.
 */
public interface BrandService {

    void addBrandToFood(Food food, Long brandId, SyncOption syncOption);

    /**
     * Both ids are primitives here, unlike the Food overload above. A caller holding Long ids is
     * auto-unboxed, so a null id throws NullPointerException before this method runs.
     */
    void addBrandToFood(long foodId, long brandId);

    Long createBrand(Brand brand);

    Long createBrand(Brand brand, SyncOption syncOption);

    Long createGroup(Group group);

    Long createGroup(Group group, SyncOption syncOption);

    void deleteBrandInDb(Brand brand);

    void deleteBrandInDb(Brand brand, SyncOption syncOption);

    void deleteGroup(Long groupId);

    List<Brand> findAllBrands();

    Set<Brand> findAllBrandsByName(String name);

    List<Group> findAllGroups();

    Brand findBrand(Long id);

    List<Brand> findBrandByFoodIdBrandName(Long foodId, String brandName);

    List<Brand> findBrandsByFoodId(Long foodId);

    List<Brand> findBrandsByFoodIdOrdered(Long foodId);

    List<Group> findGroupByName(String name);

    int findMaxOrder();

    Brand findTempBrand(Long id);

    Set<Brand> getAllBrandByName(String name);

    List<Brand> getAllBrands();

    String[] getAllUnitAbbreviations();

    String[] getAllUnits();

    String[] getAllVolumeUnitAbbreviations();

    String[] getAllVolumeUnits();

    String[] getAllWeightUnitAbbreviations();

    String[] getAllWeightUnits();

    /**
     * The primitive id means a null Long from the caller fails on unboxing. findBrand takes a Long
     * and so can be handed null.
     */
    Brand getBrand(long id);

    List<Brand> getBrandByFoodIdBrandName(Long foodId, String brandName);

    List<Brand> getBrandsByFoodId(Long foodId);

    Object[] getContents();

    Group getFoodGroupByName(String name);

    String[] getFoodGroups();

    int getMaxBrandId();

    NutrientType getNutrientTypeByIDFromDb(long id);

    Brand getTempBrand(Long id);

    Unit getUnitByAbbreviation(String abbreviation);

    Unit getUnitByName(String name);

    void initialize();

    Long insertBrandToDb(Brand brand);

    Long insertBrandToDbForImport(Brand brand);

    Long insertBrandToDbForImport(Brand brand, SyncOption syncOption);

    int removeGroup(Group group, SyncOption syncOption);

    void replaceFoodGroup(Map<String, ?> replacement);

    List<Brand> searchBrandByName(String condition);

    List<Brand> searchBrandByNameFromId(String condition, Long foodId);

    /**
     * This overload differs from the one above only in its second parameter: a String of brand ids
     * here, a Long food id there. A bare null argument therefore matches both and will not compile
     * without a cast.
     */
    List<Brand> searchBrandByNameFromId(String condition, String brandIds);

    /** Brands matching the condition; the brand with the id (a number or its text) comes first. */
    List<Brand> searchBrandNameFromId(String condition, Object brandId);

    int selectBrandsCount();

    void storeBrandToDatastore(Brand brand, SyncOption syncOption);

    void storeGroup(Group group, SyncOption syncOption);

    void updateBrandToDb(Brand brand);

    boolean wasModifiedSince(long time);
}
