package com.taldelin.dralevia.core.model;

/**
 * Kind of a unit, stored in UNIT.UNIT_TYPE (TINYINT): 0 volume, 1 weight.
 */
public enum UnitType {
	VOLUME(0),
	WEIGHT(1);

	private final int unitTypeValue;

	private UnitType(int unitTypeValue) {
		this.unitTypeValue = unitTypeValue;
	}

	/** The UNIT.UNIT_TYPE value; as a boolean flag 1 means weight. */
	public int getUnitTypeValue() {
		return unitTypeValue;
	}

	/** The type for a UNIT.UNIT_TYPE value; anything but 1 is VOLUME (the column default is 0). */
	public static UnitType fromValue(int value) {
		// 2, -1 or any unexpected value gives VOLUME, so a bad column value never throws.
		return value == WEIGHT.unitTypeValue ? WEIGHT : VOLUME;
	}
}
