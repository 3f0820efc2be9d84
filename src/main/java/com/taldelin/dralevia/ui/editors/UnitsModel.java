package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.UnitsService;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Keeps an in-memory copy of all units, sorted by the service, and sends every change through the
 * UnitsService.
 */
public class UnitsModel {
	private ArrayList<com.taldelin.dralevia.core.model.Unit> units;

	private static Logger logger = Logger.getLogger(UnitsModel.class);

	public UnitsModel() {
		reload();
	}

	private static UnitsService getUnitsService2() {
		return ServiceFactory.getInstance().getUnitsService();
	}

	public final Object[] getUnitsArray() {
		return units.toArray();
	}

	public final void reload() {
		logger.debug("Initializing Unit objects...");
		units = new ArrayList<com.taldelin.dralevia.core.model.Unit>();
		// The list created on the line before is replaced straight away; the cast assumes the
		// service returns an ArrayList.
		units = (ArrayList<Unit>) getUnitsService2().findAllUnitsSorted();
	}

	/**
	 * Only the first selected unit is removed; the loop runs once, so an empty array throws an
	 * exception.
	 */
	public final void deleteUnits(final Unit[] selUnits) {
		for (int i = 0; i <= 0; i++) {
			final com.taldelin.dralevia.core.model.Unit u = selUnits[0];
			units.remove(u);
			getUnitsService2().deleteUnit(u, SyncOption.SYNC);
		}
	}

	/**
	 * When selected is true, u is an existing unit to update; otherwise it is a new unit to add.
	 * The list is then reloaded from the service either way.
	 */
	public final void saveUnit(final com.taldelin.dralevia.core.model.Unit u, final boolean selected) {
		final UnitsService service = getUnitsService2();
		if (selected) { // update
			service.updateUnit(u, SyncOption.SYNC);
		} else { // add
			units.add(u);
			service.addUnit(u, SyncOption.SYNC);
		}
		reload();
	}

	/**
	 * Returns true if the name of the unit passed in is already in use as a
	 * name or a plural name.
	 */
	public final boolean isNameTaken(final Unit itemUnit) {
		List<Unit> list = null;
		final UnitsService service = getUnitsService2();
		list = service.findUnitByName(itemUnit.getName());
		if (list != null && list.size() != 0) {
			return true;
		}
		list = service.findUnitByPluralName(itemUnit.getName());
		if (list != null && list.size() != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether the name of the unit passed in conflicts with another
	 * unit in the database, allowing names that are unchanged from the
	 * original unit.
	 */
	public final boolean hasNameConflict(final Unit itemUnit, final Unit origUnit) {
		List<Unit> list = null;
		final UnitsService service = getUnitsService2();
		// check if the name of the unit is already taken
		list = service.findUnitByName(itemUnit.getName());
		if (list != null && list.size() != 0) {
			// taken - a conflict unless the name was not changed
			if (!itemUnit.getName().equalsIgnoreCase(origUnit.getName())) {
				return true;
			}
		} else if (!list.isEmpty()
				&& list.get(0).getId().longValue() != itemUnit.getId()
						.longValue()) {
			return true;
		}
		// check if plural name is already taken
		list = service.findUnitByPluralName(itemUnit.getName());
		if (list != null && list.size() != 0) {
			// a conflict unless the plural name was not changed
			if (!itemUnit.getPluralName().equalsIgnoreCase(
					origUnit.getPluralName())) {
				return true;
			}
			return false;
		}
		return false;
	}

	public final boolean isAbbreviationTaken(final Unit itemUnit) {
		List<Unit> list = null;
		final UnitsService service = getUnitsService2();
		list = service.findUnitByAbbrv(itemUnit.getAbbreviation());
		if (list != null && list.size() != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether another unit in the database already has the
	 * abbreviation of the unit passed in.
	 */
	public final boolean hasAbbreviationConflict(final Unit itemUnit) {
		List<Unit> list = null;
		final UnitsService service = getUnitsService2();
		// check if the abbreviation of the unit is already taken
		list = service.findUnitByAbbrv(itemUnit.getAbbreviation());
		if (list != null && list.size() != 0) {
			Unit existingUnit = list.get(0);
			if (existingUnit.getId().longValue() != itemUnit.getId()
					.longValue()) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * @return the units, in the order the service sorted them
	 */
	public final Object[] getUnits() {
		return getUnitsArray();
	}
}
