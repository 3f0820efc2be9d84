package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.core.service.ServiceFactory;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks what to do with a food of an imported recipe that is not in the ingredients list. A
 * replacement is a food of the list with words put before and after it (e.g. "fresh",
 * "basil", "chopped").
 */
public class AddIngredientDialog extends MissingEntryDialog {

	public AddIngredientDialog(Shell shell, ImportDraleviaRecipeUtil importer, String foodName) {
		super(shell, importer, foodName, ImportDraleviaRecipeUtil.DATA_INGREDIENTSM_PROPERTIES);
	}

	@Override
	protected String kind() {
		return "ingredient";
	}

	@Override
	protected Text[] createReplacementFields(Composite parent) {
		// Memorized text splits into words before, food and words after. Missing parts come as
		// empty strings.
		String[] parts = memorizedParts(3);
		return new Text[] {field(parent, "Words before:", parts[0]), field(parent, "Ingredient:", parts[1]),
				field(parent, "Words after:", parts[2])};
	}

	@Override
	protected Text checkReplacement(Text[] fields) {
		String food = fields[1].getText().trim();
		// Only the food has to exist in the list; the words around it are free text. An empty food
		// passes.
		if (!food.isEmpty() && ServiceFactory.getInstance().getIngredientService().findFoodByName(food).isEmpty()) {
			return fields[1];
		}
		return null;
	}

	@Override
	protected String describeMemorized() {
		String[] parts = memorizedParts(3);
		// Empty parts would leave double or edge spaces: "", "basil" and "chopped" read as "basil
		// chopped".
		return (parts[0] + " " + parts[1] + " " + parts[2]).trim().replaceAll("\\s+", " ");
	}

	@Override
	protected void report(int code, String text) {
		importer.setAddIngredientCode(code, text);
	}
}
