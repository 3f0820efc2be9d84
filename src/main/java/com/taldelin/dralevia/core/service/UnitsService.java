package com.taldelin.dralevia.core.service;

import java.util.List;
import java.util.Map;

import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Unit;

/**
 * Units of measure (UNIT: name, plural, abbreviation, UNIT_TYPE volume/weight/other, the unit it
 * converts to with the quantity). Search methods that take a condition expect the caller's SQL
 * WHERE clause.
 */
public interface UnitsService {

    Long addUnit(Unit unit);

    Long addUnit(Unit unit, SyncOption syncOption);

    void deleteUnit(Unit unit, SyncOption syncOption);

    void deleteUnit(Long id);

    List<Unit> findAllUnits();

    List<Unit> findAllUnitsOrderedByFrequency();

    List<Unit> findAllUnitsSorted();

    List<Unit> findAllVolumeUnits();

    List<Unit> findAllWeightUnits();

    Unit findTempUnit(Long id);

    Unit findUnit(Long id);

    List<Unit> findUnitByAbbrv(String abbreviation);

    /** Units whose abbreviation or name equals the text. */
    List<Unit> findUnitByAbbrvName(String text);

    List<Unit> findUnitByName(String name);

    List<Unit> findUnitByPluralName(String pluralName);

    List<Unit> findUnitEndingWith(String suffix);

    /**
     * The argument is the caller's SQL WHERE clause, not a plain name.
     */
    List<Unit> findVolumeUnitByName(String condition);

    /**
     * The argument is the caller's SQL WHERE clause, not a plain name.
     */
    List<Unit> findWeightUnitByName(String condition);

    /** Points every use of OLD_ID (ingredients, brands, nutrients, conversions) at NEW_ID. */
    void replaceUnit(Map<String, ?> ids);

    /**
     * ids carries OLD_ID and NEW_ID, as in the version without a SyncOption.
     */
    void replaceUnit(Map<String, ?> ids, SyncOption syncOption);

    /**
     * The argument is the caller's SQL WHERE clause, not a plain name.
     */
    List<Unit> searchUnitByName(String condition);

    void updateConversion(Unit unit, String conversionQuantity, Long conversionUnitId, SyncOption syncOption);

    void updateUnit(Unit unit, SyncOption syncOption);

    boolean wasUpdatedSince(long time);
}
