/*
 * Renders ingredient rows in a six-column table of quantity, unit, pre-qualifier, food or recipe
 * name, post-qualifier and brand, with getIngredientText computing each cell's string. Elements
 * that are not ingredients show their toString, and an exception while building the text is
 * printed to standard output, leaving whatever text had been set, starting from empty.
 * EditableIngredient rows are drawn in a grey foreground.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.ui.ingredients.EditableIngredient;

import org.apache.commons.lang.math.Fraction;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.State;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

public class IngredientLabelProvider extends StyledCellLabelProvider {

	/**
	 * Column indexes outside 0 to 5 give an empty string.
	 */
	private static String getIngredientText(Object element, int columnIndex) {
		String text = "";
		try {
			if (element instanceof Ingredient) {
				Ingredient ingredient = (Ingredient) element;
				switch (columnIndex) {
				// quantity
				case 0: {
					if (ingredient.getAmount() != null
							&& ingredient.getAmount().getQuantityString() != null) {
						// A zero quantity, written as 0 or 0.0, shows an empty cell instead of a
						// number.
						if ("0".equals(ingredient.getAmount().getQuantityString())
								|| "0.0".equals(ingredient.getAmount()
										.getQuantityString())) {
							text = "";
						} else
							text = ingredient.getAmount().getQuantityString();
					} else
						text = "";
				}
					break;

				// unit
				case 1: {
					Amount amount = ingredient.getAmount();
					// Units with a saved id follow the abbreviation toggle; units without an id
					// skip it and choose between plural and singular by comparing the Fraction
					// with one.
					if (amount != null && ingredient.getAmount().getUnit() != null
							&& ingredient.getAmount().getUnit().getId() != null) {
						// determine if we are abbreviating units or not.
						// default 'abbreviateUnits' value is false
						boolean useAbbvUnits = false;

						// get some services from the platform
						ICommandService commandService = PlatformUI
								.getWorkbench().getService(ICommandService.class);
						// get current state of the toggle
						Command abbreviatedUnitsCommand = commandService
								.getCommand("com.taldelin.dralevia.ui.commands.useAbbreviatedUnitsCommand");
						// The toggle state is read as text, so any value other than true, ignoring
						// case, counts as off.
						State state = abbreviatedUnitsCommand
								.getState("org.eclipse.ui.commands.toggleState");
						String toggleValue = state.getValue().toString();
						useAbbvUnits = Boolean.valueOf(toggleValue);
						if (useAbbvUnits) {

							if (amount.getUnit().getAbbreviation() != null) {
								text = amount.getUnit().getAbbreviation();
							} else {
								// With abbreviations on but none defined, the unit name is
								// pluralised by quantity, and an empty result falls back to the
								// singular name.
								float quantity = 0;
								if (amount.getQuantity() != null)
									quantity = amount.getQuantity().floatValue();
								if (quantity > 1) {
									text = amount.getUnit().getPluralName();
								}
								else{
									text = amount.getUnit().getName();
								}
							}
							if (text == null || text.isEmpty()){
								text = amount.getUnit().getName();
							}
							if (text == null) {
								text = "";
							}
						} else {
							float quantity = 0;
							if (amount.getQuantity() != null)
								quantity = amount.getQuantity().floatValue();
							// Quantity is compared as a float, so 3/2 becomes 1.5 and takes the
							// plural name while exactly 1 takes the singular.
							if (quantity > 1)
								text = amount.getUnit().getPluralName();
							else
								text = amount.getUnit().getName();
							if (text == null || text.isEmpty() ) {
								text = amount.getUnit().getName();
							}
						}
					} else {
						if (amount != null){
							Fraction quantity = amount.getQuantity();
							Unit unit = amount.getUnit();
							if (unit != null){
								// Fraction.compareTo picks the plural only above one, so 1/2 and 1
								// use the singular name; a missing plural falls back to it too.
								if (quantity.compareTo(Fraction.ONE) > 0) {
									if (unit.getPluralName() != null) {
										text = unit.getPluralName();
									} else {
										text = unit.getName();
									}
								} else {
									text = unit.getName();
								}

								if (text == null) {
									text = "";
								}
							}
						}else{
							text = "";
						}
					}

				}
					break;
				// preQualifier
				case 2:
					if (ingredient.getPreQualifier() != null) {
						text = ingredient.getPreQualifier();
					} else
						text = "";
					break;
				// ingredient name/item
				case 3: {
					Food food = ingredient.getFood();
					if (food != null && food.getName() != null) {
						if (ingredient.getAmount() != null){
							Fraction quantity = ingredient.getAmount().getQuantity();
							if (quantity != null){
								// getProperWhole gives the whole part of a mixed fraction, so 5/2
								// yields 2 and takes the plural food name, 3/2 yields 1, and 1/2
								// yields 0 and takes the singular.
								int numerator = quantity.getProperWhole();									
								if (numerator > 1) {										
									if (food.getPluralName() != null && !food.getPluralName().isEmpty()) {
										text = food.getPluralName();
									} else {
										text = food.getName();
									}
								}else if (numerator == 1) {																			
									if (ingredient.getAmount().getUnit() != null) {
										if (ingredient.getAmount().getUnit().getId() != null) {
											text = food.getPluralName();
										}
										if (text == null || text.isEmpty()) {
											text = food.getName();
										}
									}else{
										text = food.getName();
									}
								} 
								else {										
									text = food.getName();
								}
							}else{
								text = food.getName();
							}								
						}else{
							text = food.getName();
						}
					} else if (ingredient.getRecipeDescriptor() != null
							&& ingredient.getRecipeDescriptor().getTitle() != null) {
						RecipeDescriptor recipeDescriptor = ingredient.getRecipeDescriptor();
						text = recipeDescriptor.getTitle();
					} else
						text = "";
				}
					break;
				// post qualifier
				case 4:
					if (ingredient.getPostQualifier() != null) {
						text = ingredient.getPostQualifier();
					} else
						text = "";
					break;
				// brand
				case 5: {
					Brand brand = ingredient.getBrand();
					if (brand != null && brand.getName() != null) {
						text = brand.getName();
					} else {
						text = "";
					}
				}
					break;
				default:
					text = "";
					break;
				}
			} else {
				// A null element never reaches this point because update returns before calling
				// here.
				text = element.toString();
			}
		} catch (Exception e) {
			System.out.println(e);
		}
		return text;
	}

	@Override
	public void update(ViewerCell cell) {
		super.update(cell);
		Object element = cell.getElement();
		if (element == null) {
			return;
		}
		// The text comes from the static helper, so labels depend only on the element and column
		// index, plus the workbench toggle for units.
		cell.setText(IngredientLabelProvider.getIngredientText(element, cell.getColumnIndex()));		
		if(element instanceof EditableIngredient){
			// light slate gray
			cell.setForeground(new Color(cell.getControl().getDisplay(), 119,136,153));
		}
		
	}
}
