package com.taldelin.dralevia.core.model;

/**
 * A unit of measure. Maps to UNIT (ID, MEASURE, CONVERSION_QTY_STRING, NAME,
 * PLURAL_NAME, ABBREVIATION, UNIT_TYPE, ADJUST, CONVERSION_UNIT).
 * <p>
 * One of this unit equals conversionQuantityString of conversionUnit (e.g. 1 cup = 16
 * tablespoon). measure is the finest fraction shown for amounts in this unit (2 halves,
 * 4 quarters, ..., 1 to 16). adjust marks the units that amounts may be converted into when
 * they are scaled (set for the imperial or the metric units, whichever system is chosen).
 */
public class Unit extends NamedEntry {

	private String pluralName;
	private String abbreviation;
	/**
	 * 2 means halves: an amount in this unit shows no finer than 1/2 until the measure is changed.
	 */
	private Integer measure = Integer.valueOf(2);
	/**
	 * VOLUME matches the UNIT_TYPE column default of 0.
	 */
	private UnitType type = UnitType.VOLUME;
	/**
	 * A Boolean, so it can be set to null; callers must not unbox it blindly.
	 */
	private Boolean adjust = Boolean.FALSE;
	private String conversionQuantityString;
	/**
	 * Read together with conversionQuantityString: a cup has 16 here and the tablespoon as its
	 * conversion unit.
	 */
	private Unit conversionUnit;

	public String getPluralName() {
		return pluralName;
	}

	public void setPluralName(String pluralName) {
		this.pluralName = pluralName;
	}

	public String getAbbreviation() {
		return abbreviation;
	}

	public void setAbbreviation(String abbreviation) {
		this.abbreviation = abbreviation;
	}

	/** UNIT.MEASURE, the denominator of the finest fraction shown (default 2). */
	public Integer getMeasure() {
		return measure;
	}

	public void setMeasure(Integer measure) {
		this.measure = measure;
	}

	/** UNIT.UNIT_TYPE. */
	public UnitType getType() {
		return type;
	}

	public void setType(UnitType type) {
		this.type = type;
	}

	/** UNIT.ADJUST. */
	public Boolean getAdjust() {
		return adjust;
	}

	public void setAdjust(Boolean adjust) {
		this.adjust = adjust;
	}

	/** UNIT.CONVERSION_QTY_STRING: how many conversionUnit one of this unit is. */
	public String getConversionQuantityString() {
		return conversionQuantityString;
	}

	public void setConversionQuantityString(String conversionQuantityString) {
		this.conversionQuantityString = conversionQuantityString;
	}

	/** UNIT.CONVERSION_UNIT. */
	public Unit getConversionUnit() {
		return conversionUnit;
	}

	public void setConversionUnit(Unit conversionUnit) {
		this.conversionUnit = conversionUnit;
	}
}
