/*
 * Collects the trimmed name, plural name and abbreviation of every unit from the units service,
 * skipping null or blank ones. Duplicates are kept here, since the parser removes them when it
 * caches the list.
 */
package com.taldelin.dralevia.core.capture;

import com.taldelin.cloud.persistence.capture.CapturePersistenceService;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The unit words of the library's units (UNIT: name, plural, abbreviation) for the ingredient
 * parser.
 */
public class CapturePersistenceServiceImpl implements CapturePersistenceService {

	@Override
	public List<String> findUnitNames() {
		List<String> names = new ArrayList<String>();
		// Reads all units on every call; the parser calls this once per instance.
		for (Unit unit : ServiceFactory.getInstance().getUnitsService().findAllUnits()) {
			add(names, unit.getName());
			add(names, unit.getPluralName());
			add(names, unit.getAbbreviation());
		}
		return names;
	}

	private static void add(List<String> names, String name) {
		if (name != null && !name.trim().isEmpty()) {
			names.add(name.trim());
		}
	}
}
