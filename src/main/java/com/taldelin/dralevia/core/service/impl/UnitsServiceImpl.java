/*
 * Reads and writes measurement units in the UNIT table, and moves references from one unit to
 * another across the tables that use units. Each write calls AppValues.touch on the "units" key,
 * and wasUpdatedSince checks that key against a given time. Reads go through Rows.live() for the
 * live table, or Rows.temp() for an imported temp_unit table, passing SQL where and order clauses.
 * A unit with no type is stored as volume, and one with no measure gets 2.
 */
package com.taldelin.dralevia.core.service.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.model.UnitType;
import com.taldelin.dralevia.core.service.UnitsService;

/** {@link UnitsService} on the UNIT table (UNIT_TYPE 0 volume, 1 weight). */
public class UnitsServiceImpl extends JdbcSupport implements UnitsService {

    /**
     * The key touched after each change and checked by wasUpdatedSince.
     */
    static final String UNITS = "units";

    public Long addUnit(Unit unit) {
        // The overloads without a sync option use SYNC.
        return addUnit(unit, SyncOption.SYNC);
    }

    public Long addUnit(Unit unit, SyncOption syncOption) {
        // A new unit always starts with FREQUENCY 0.
        Long id = insert("INSERT INTO UNIT (MEASURE, FREQUENCY, CONVERSION_QTY_STRING, NAME, PLURAL_NAME, ABBREVIATION,"
                + " UNIT_TYPE, ADJUST, CONVERSION_UNIT) VALUES (?, 0, ?, ?, ?, ?, ?, ?, ?)",
                unit.getMeasure() == null ? Integer.valueOf(2) : unit.getMeasure(), unit.getConversionQuantityString(),
                unit.getName(), unit.getPluralName(), unit.getAbbreviation(), Integer.valueOf(typeOf(unit)),
                unit.getAdjust(), conversionId(unit));
        unit.setId(id);
        AppValues.touch(UNITS);
        return id;
    }

    private static int typeOf(Unit unit) {
        // A null type is stored as volume.
        return unit.getType() == null ? UnitType.VOLUME.getUnitTypeValue() : unit.getType().getUnitTypeValue();
    }

    private static Long conversionId(Unit unit) {
        // Only the conversion unit's id is stored, so a conversion unit without an id is stored as
        // null.
        return unit.getConversionUnit() == null ? null : unit.getConversionUnit().getId();
    }

    public void deleteUnit(Unit unit, SyncOption syncOption) {
        if (unit != null) {
            deleteUnit(unit.getId());
        }
    }

    public void deleteUnit(Long id) {
        // A null id changes nothing and touches nothing.
        if (id != null) {
            update("DELETE FROM UNIT WHERE ID = ?", id);
            AppValues.touch(UNITS);
        }
    }

    public List<Unit> findAllUnits() {
        return Rows.live().units("ORDER BY NAME, ID");
    }

    public List<Unit> findAllUnitsOrderedByFrequency() {
        // The most used units come first, with ties ordered by name.
        return Rows.live().units("ORDER BY FREQUENCY DESC, NAME");
    }

    public List<Unit> findAllUnitsSorted() {
        // Returns a new list, so the caller may change it freely.
        return new ArrayList<Unit>(Rows.live().units("ORDER BY NAME, ID"));
    }

    public List<Unit> findAllVolumeUnits() {
        return Rows.live().units("WHERE UNIT_TYPE = ? ORDER BY NAME", Integer.valueOf(UnitType.VOLUME.getUnitTypeValue()));
    }

    public List<Unit> findAllWeightUnits() {
        return Rows.live().units("WHERE UNIT_TYPE = ? ORDER BY NAME", Integer.valueOf(UnitType.WEIGHT.getUnitTypeValue()));
    }

    public Unit findTempUnit(Long id) {
        // Returns null when no temp_unit table exists.
        if (id == null || !tableExists("temp_unit")) {
            return null;
        }
        return Rows.temp().unit(id);
    }

    public Unit findUnit(Long id) {
        return Rows.live().unit(id);
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }

    public List<Unit> findUnitByAbbrv(String abbreviation) {
        // The abbreviation is trimmed and matched exactly. Several units may match, in id order.
        return Rows.live().units("WHERE ABBREVIATION = ? ORDER BY ID", trim(abbreviation));
    }

    public List<Unit> findUnitByAbbrvName(String text) {
        // The same trimmed text is bound twice, so a unit matches on either column.
        return Rows.live().units("WHERE ABBREVIATION = ? OR NAME = ? ORDER BY ID", trim(text), trim(text));
    }

    public List<Unit> findUnitByName(String name) {
        return Rows.live().units("WHERE NAME = ? ORDER BY ID", trim(name));
    }

    public List<Unit> findUnitByPluralName(String pluralName) {
        return Rows.live().units("WHERE PLURAL_NAME = ? ORDER BY ID", trim(pluralName));
    }

    public List<Unit> findUnitEndingWith(String suffix) {
        // A suffix match through LIKE: a null suffix matches every unit, and % or _ in the suffix
        // act as wildcards.
        return Rows.live().units("WHERE NAME LIKE ? ORDER BY NAME", "%" + (suffix == null ? "" : suffix));
    }

    public List<Unit> findVolumeUnitByName(String condition) {
        // The condition is raw SQL text joined with the type filter through whereAnd, not a bound
        // value.
        return Rows.live().units(whereAnd(condition, "UNIT_TYPE = " + UnitType.VOLUME.getUnitTypeValue()) + "ORDER BY NAME");
    }

    public List<Unit> findWeightUnitByName(String condition) {
        return Rows.live().units(whereAnd(condition, "UNIT_TYPE = " + UnitType.WEIGHT.getUnitTypeValue()) + "ORDER BY NAME");
    }

    public void replaceUnit(Map<String, ?> ids) {
        replaceUnit(ids, SyncOption.SYNC);
    }

    public void replaceUnit(Map<String, ?> ids, SyncOption syncOption) {
        Long newId = toLong(ids.get("NEW_ID"));
        Long oldId = toLong(ids.get("OLD_ID"));
        // Missing or identical ids change nothing.
        if (newId == null || oldId == null || newId.equals(oldId)) {
            return;
        }
        // Each of these tables has its references to the old unit moved to the new one.
        update("UPDATE INGREDIENT SET AMOUNT_UNIT = ? WHERE AMOUNT_UNIT = ?", newId, oldId);
        update("UPDATE BRAND SET PACKAGE_UNIT = ? WHERE PACKAGE_UNIT = ?", newId, oldId);
        update("UPDATE BRAND SET SERVING_UNIT = ? WHERE SERVING_UNIT = ?", newId, oldId);
        update("UPDATE NUTRIENT SET UNIT_ID = ? WHERE UNIT_ID = ?", newId, oldId);
        update("UPDATE UNIT_EQUIVALENT SET VOLUME_UNIT = ? WHERE VOLUME_UNIT = ?", newId, oldId);
        update("UPDATE UNIT_EQUIVALENT SET WEIGHT_UNIT = ? WHERE WEIGHT_UNIT = ?", newId, oldId);
        // ID <> newId stops the new unit from pointing at itself. For example, with new 5 and old
        // 3, unit 5 keeps 3 as its conversion unit.
        update("UPDATE UNIT SET CONVERSION_UNIT = ? WHERE CONVERSION_UNIT = ? AND ID <> ?", newId, oldId, newId);
        AppValues.touch(UNITS);
    }

    public List<Unit> searchUnitByName(String condition) {
        return Rows.live().units(where(condition) + "ORDER BY NAME");
    }

    public void updateConversion(Unit unit, String conversionQuantity, Long conversionUnitId, SyncOption syncOption) {
        // The database is written first, then the object, whose conversion unit is reloaded by id.
        update("UPDATE UNIT SET CONVERSION_QTY_STRING = ?, CONVERSION_UNIT = ? WHERE ID = ?", conversionQuantity,
                conversionUnitId, unit.getId());
        unit.setConversionQuantityString(conversionQuantity);
        unit.setConversionUnit(conversionUnitId == null ? null : Rows.live().unit(conversionUnitId));
        AppValues.touch(UNITS);
    }

    public void updateUnit(Unit unit, SyncOption syncOption) {
        if (unit.getId() == null) {
            addUnit(unit, syncOption);
            return;
        }
        // FREQUENCY is left unchanged by an update.
        update("UPDATE UNIT SET MEASURE = ?, CONVERSION_QTY_STRING = ?, NAME = ?, PLURAL_NAME = ?, ABBREVIATION = ?,"
                + " UNIT_TYPE = ?, ADJUST = ?, CONVERSION_UNIT = ? WHERE ID = ?",
                unit.getMeasure() == null ? Integer.valueOf(2) : unit.getMeasure(), unit.getConversionQuantityString(),
                unit.getName(), unit.getPluralName(), unit.getAbbreviation(), Integer.valueOf(typeOf(unit)),
                unit.getAdjust(), conversionId(unit), unit.getId());
        AppValues.touch(UNITS);
    }

    public boolean wasUpdatedSince(long time) {
        return AppValues.modifiedSince(UNITS, time);
    }
}
