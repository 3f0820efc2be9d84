package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.core.service.ServiceFactory;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks what to do with a unit of an imported recipe that is not in the units list. A
 * replacement is a unit of the list and words put before the food (e.g. "cup" and "heaping").
 */
public class AddUnitDialog extends MissingEntryDialog {

	public AddUnitDialog(Shell shell, ImportDraleviaRecipeUtil importer, String unitName) {
		super(shell, importer, unitName, ImportDraleviaRecipeUtil.DATA_UNITSM_PROPERTIES);
	}

	@Override
	protected String kind() {
		return "unit";
	}

	@Override
	protected Text[] createReplacementFields(Composite parent) {
		// Memorized text splits into the unit, then the words before the food.
		String[] parts = memorizedParts(2);
		return new Text[] {field(parent, "Unit:", parts[0]), field(parent, "Words before the food:", parts[1])};
	}

	@Override
	protected Text checkReplacement(Text[] fields) {
		String unit = fields[0].getText().trim();
		// An empty unit passes. Only a unit that is named has to be in the list.
		if (!unit.isEmpty() && ServiceFactory.getInstance().getUnitsService().findUnitByName(unit).isEmpty()) {
			return fields[0];
		}
		return null;
	}

	@Override
	protected String describeMemorized() {
		String[] parts = memorizedParts(2);
		// An empty unit with the words "heaping" reads as "heaping".
		return (parts[0] + " " + parts[1]).trim();
	}

	@Override
	protected void report(int code, String text) {
		importer.setAddUnitCode(code, text);
	}
}
