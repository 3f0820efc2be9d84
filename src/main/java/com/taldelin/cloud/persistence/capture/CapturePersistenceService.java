package com.taldelin.cloud.persistence.capture;

import java.util.List;

/**
 * What the ingredient parser knows: the unit words (names, plurals and abbreviations).
 */
public interface CapturePersistenceService {

	/** @return every unit name, plural name and abbreviation */
	List<String> findUnitNames();
}
