/*
 * Supplies the text and image for each cell of an ingredient table. getColumnText maps column
 * indexes 0 to 5 to quantity, unit, pre-qualifier, food, post-qualifier and brand, choosing
 * singular or plural names from the amount. Rows that are not Ingredient show their toString.
 * Column 6 shows only an image. Any exception while building text is printed, and the text reached
 * so far is returned.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.apache.commons.lang.math.Fraction;
import org.eclipse.core.commands.Command;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

public class IngredientsLabelProvider extends LabelProvider implements ITableLabelProvider {

	
	/*
	 *  0 = Quantity,
	 *  1 = Unit, 
	 *  2 = Pre-Qualifier, 
	 *  3 = Food,
	 *  4 = Post-Qualifier,
	 *  5 = Brand,
	 *  6 = Equivalent
	 */
	@Override
	public String getColumnText(Object obj, int index) {
		// Empty by default, so an unhandled column or an early exception yields a blank cell.
		String text = ""; //$NON-NLS-1$
		try{
			if(obj instanceof Ingredient){
				Ingredient ing = (Ingredient) obj;
				switch (index) {
					case 0: //Quantity
						Amount amount = ing.getAmount();
						// A zero quantity ("0" or "0.0") is shown blank; any other quantity string
						// is shown unchanged.
						if(amount == null || amount.getQuantityString() == null)
						{
							text = ""; //$NON-NLS-1$
						}
						else if("0".equals(amount.getQuantityString()) || "0.0".equals(amount.getQuantityString())) //$NON-NLS-1$ //$NON-NLS-2$
						{
							text = ""; //$NON-NLS-1$
						}
						else
						{
							text = ing.getAmount().getQuantityString();
						}
						break;
					case 1: //Unit
						text = ""; //$NON-NLS-1$
						
						Amount amountForUnit = ing.getAmount();
						// This branch handles a unit with no id. Its name is still shown, plural
						// when the quantity exceeds one, falling back to the singular name.
						if(amountForUnit == null || ing.getAmount().getUnit() == null || ing.getAmount().getUnit().getId() == null)
						{
							if(amountForUnit != null)
							{
								Fraction quantity = amountForUnit.getQuantity();
								Unit unit = amountForUnit.getUnit();
								
								if(unit != null)
								{
									if(quantity.compareTo( Fraction.ONE ) > 0)
									{
										text = unit.getPluralName() != null ? unit.getPluralName() : unit.getName();
									}
									else	text = unit.getName();
										
									if(text == null) text = ""; //$NON-NLS-1$
								}
							}
						}
						else
						{	
							//check if abbreviated units required.
							ICommandService cmdServ = PlatformUI.getWorkbench().getService(ICommandService.class);

							// The toggle state is read on every call, so switching the command
							// takes effect on the next refresh; "true" selects abbreviations.
							Command cmd=cmdServ.getCommand("com.taldelin.dralevia.ui.commands.useAbbreviatedUnitsCommand"); //$NON-NLS-1$

							String abbreviate = cmd.getState("org.eclipse.ui.commands.toggleState").getValue().toString(); //$NON-NLS-1$

							if(Boolean.valueOf(abbreviate)){
								
								// An abbreviation wins. Otherwise the name follows the float
								// quantity: 3/2 gives 1.5, which is plural, while 1 gives the
								// singular.
								if(amountForUnit.getUnit().getAbbreviation()!=null){
									text = amountForUnit.getUnit().getAbbreviation();
								}
								else{
									float val = 0;
									if(amountForUnit.getQuantity() != null){
										val = amountForUnit.getQuantity().floatValue();
									}
	
									if(val > 1){
										text = amountForUnit.getUnit().getPluralName();
									}
									else{
										text = amountForUnit.getUnit().getName();
									}
								}
								
								// Falls back to the singular name when the chosen abbreviation or
								// plural is missing or empty.
								if (text == null || text.isEmpty()) {
									text = amountForUnit.getUnit().getName();
								}
							}
							else{
								
								float val = 0;
								if(amountForUnit.getQuantity() != null){
									val = amountForUnit.getQuantity().floatValue();
								}

								if(val > 1){
									text = amountForUnit.getUnit().getPluralName();
								}
								else{
									text = amountForUnit.getUnit().getName();
								}

								if(text == null || text.isEmpty()) text = amountForUnit.getUnit().getName();
							}
						}
						
						//TODO: what happens if text is null???
						
					break;
					case 2: //Pre-Qualifier
						text = ing.getPreQualifier();
						if(text == null) text = ""; //$NON-NLS-1$
						break;
					case 3: //Food
						Food food = ing.getFood();
						// Without a named food, the recipe title is shown, or blank if that is
						// missing too.
						if(food == null || food.getName() == null)
						{
							RecipeDescriptor recipe = ing.getRecipeDescriptor();
							if(recipe == null || recipe.getTitle() == null)
							{
								text = ""; //$NON-NLS-1$
							}
							else 
							{
								text = recipe.getTitle();
							}
						}
						else
						{
							if(ing.getAmount() != null){
								Fraction fract = ing.getAmount().getQuantity();
								if(fract != null){
								// Only the whole part decides: 5/2 gives 2, so plural; 1/2 gives
								// 0, so singular; 3/2 gives 1, so plural only when the unit has an
								// id.
								int whole = fract.getProperWhole();
									if(whole > 1){
										text = food.getPluralName();
										if(text == null || text.isEmpty()) text = food.getName();
									}
									else if(whole == 1){
										if(ing.getAmount().getUnit() != null){
											if(ing.getAmount().getUnit().getId() != null)
												text = food.getPluralName();
											if(text == null || text.isEmpty()) text = food.getName();
										}
										else{
											text = food.getName();
										}
									}
									else {
										text = food.getName();
									}
								}
								else{
									text = food.getName();
								}
							}
							else{
								text = food.getName();
							}
						}
						break;
					case 4: //Post-Qualifier
						text = ing.getPostQualifier();
						if(text == null) text = ""; //$NON-NLS-1$
						break;
					case 5: //Brand
						Brand brand = ing.getBrand();
						if(brand == null || brand.getName() == null)
							text = ""; //$NON-NLS-1$
						else
							text = brand.getName();
						break;
					default:
						text = ""; //$NON-NLS-1$
				}
			}
			else {text = obj.toString();}
			
			return text;
		}
		catch(Exception e){
			// The exception is printed and the text assigned before the failure is returned.
			System.out.println(e);
		}
		return text;
	}

	@Override
	public Image getColumnImage(Object obj, int index) {
		// Only column 6 (Equivalent) has an image, the same one for every row.
		switch(index){
			case 6:
				return PluginActivator.getDefault().getImage("equivAdd");
		}
		return null;
	}
}
