/*
 * Singleton that switches the application between metric and imperial units. applyUnitSystem marks
 * which named units are adjustable. scaleIngredients rescales each amount as an exact fraction and
 * lets the shared shopList field choose the unit and fraction string. convertIngredients applies
 * both to a list in memory. convertRecipes closes the open editors, applies the unit system and
 * can rewrite every stored recipe through RecipeUnitConversionTask. shopList is state shared by
 * these methods and the task; each entry point replaces it before scaling.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.UnitsService;
import com.taldelin.dralevia.core.util.adjust.FloatObj;
import com.taldelin.dralevia.core.util.adjust.LongObj;
import com.taldelin.dralevia.core.util.adjust.ShopList;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.commons.lang.math.Fraction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Converts units to either metric or imperial
 */
public class UnitConverter 
{	
	/**
	 * Created on the first call to getInstance and reused after that.
	 */
	private static UnitConverter instance;
	
	/** Adjusts ingredient amounts between units */
	ShopList shopList = null;
	
	private UnitConverter(){
		
	}
	
	public static UnitConverter getInstance(){
		if(instance==null)
			instance = new UnitConverter();
		return instance;
	}
	
	/**
	 * Works on the list in place and saves nothing; callers persist the changed amounts
	 * themselves.
	 */
	public final void convertIngredients(UnitSystem unitSystem, final Integer serves, final List<Ingredient> ingredients){
		if(shopList==null)
			shopList = new ShopList();
		// The unit flags are updated before the empty check, so they change even when there are no
		// ingredients to scale.
		applyUnitSystem(unitSystem);		
		if (ingredients == null || ingredients.isEmpty()) {
			return;
		}
		shopList = new ShopList();				
		float servings = 1;
		if (serves != null && serves.intValue() != 0) {
			servings = serves.intValue();
		}
		// A null or zero serves counts as 1. Doubling and then halving keeps the quantity: at 3 serves,
		// 1/2 cup becomes 1 cup and then 1/2 cup. Each pass still runs the amounts through
		// shopList.
		float recipeServes = servings;
		if (ingredients == null || ingredients.isEmpty()) {
			return;
		}

		// now scale our ingredients
		scaleIngredients(ingredients, recipeServes, 2 * recipeServes);
		scaleIngredients(ingredients, 2 * recipeServes, recipeServes);		
	}
	public final void convertRecipes(UnitSystem system, boolean applyToRecipes){
		// Passing false closes the editors without a save prompt, so unsaved editor changes are
		// lost.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		applyUnitSystem(system);
		// When false, only the unit flags change and stored recipes keep their amounts.
		if(!applyToRecipes)
			return;
		shopList = new ShopList();
		RecipeService recipeService=ServiceFactory.getInstance().getRecipeService();
		IngredientService ingService=ServiceFactory.getInstance().getIngredientService();
		final int totalCount = recipeService.selectRecipesCount();
		
		//Get progress dialog
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		ProgressMonitorDialog progressDialog = new ProgressTitleDialog(shell,"Converting Recipes");
		RecipeUnitConversionTask task = new RecipeUnitConversionTask(this,totalCount,recipeService,ingService);
		
		try {
			// Fork true runs the conversion off the UI thread with no cancel button; exceptions
			// are only printed, and the user sees no message.
			progressDialog.run(true, false,task);
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
		
	
	}
	
	/**
	 * Looks up each name and updates only the first matching unit; a name with no match is
	 * skipped. For METRIC, cup gets adjust false and gram gets adjust true.
	 */
	private static void applyUnitSystem(UnitSystem unitSystem) {
		UnitsService unitsService=ServiceFactory.getInstance().getUnitsService();
		
		String[] imperialUnits = { 
				"teaspoon","tablespoon","cup","ounce","pound"
			};
		String[] metricUnits = {
					"liter","milliliter","gram","milligram","kilogram"	
				};
		for(String name : imperialUnits){
			List<Unit> units = unitsService.findUnitByName(name);
			if(!units.isEmpty()){
				Unit unit = units.get(0);
				// Any value other than METRIC, including null, counts as imperial.
				unit.setAdjust(unitSystem==UnitSystem.METRIC?false:true);
				unitsService.updateUnit(unit,SyncOption.SYNC );
			}
		}
		for(String name : metricUnits){
			List<Unit> units = unitsService.findUnitByName(name);
			if(!units.isEmpty()){
				Unit unit = units.get(0);
				unit.setAdjust(unitSystem==UnitSystem.METRIC?true:false);
				unitsService.updateUnit(unit,SyncOption.SYNC);
			}
		}		
	}
	
	
	/**
	 * Each quantity becomes quantity / oldServes × newServes as exact fractions; for example, 3/4
	 * at 2 serves rescaled to 4 gives 3/2. oldServes must be non-zero, or divideBy throws
	 * ArithmeticException.
	 */
	void scaleIngredients(List<Ingredient> ingredients, float oldServes,
			float newServes) {
		UnitsService unitsService=ServiceFactory.getInstance().getUnitsService();
		for (Ingredient current : ingredients) {
			
			Amount amount = current.getAmount();
			
			if(amount==null)
				continue;
			
				// Quantity strings that are null, empty or "0" leave the amount unchanged.
				if (amount != null && amount.getQuantityString() != null
						&& !amount.getQuantityString().equals("0")
						&& !amount.getQuantityString().isEmpty()) {
					Fraction fraction = amount.getQuantity();
					if (fraction != null) {
						Fraction oldServesFraction = Fraction
								.getFraction(oldServes);
						Fraction newServesFraction = Fraction
								.getFraction(newServes);
						Fraction qty = fraction
								.divideBy(oldServesFraction);
						Fraction newQty = qty.multiplyBy(newServesFraction);
						amount.setQuantity(newQty);
						// toProperString gives the mixed form, so 3/2 is stored as "1 1/2".
						amount.setQuantityString(newQty.toProperString());
						if(amount.getUnit()!=null && amount.getUnit().getId()!=null){
							// Only amounts whose unit has an id go through shopList, which may
							// return an amount in a different unit.
							Amount adjusted=shopList.adjustServings(amount);
							
							LongObj unitId = new LongObj();
							FloatObj floatObj = new FloatObj();
							floatObj.value = adjusted.getQuantity()
									.floatValue();
							
							// An adjusted amount without a unit id is passed to getFraction with
							// unit id 0.
							if(adjusted.getUnit()==null || adjusted.getUnit().getId()==null)
								unitId.value=0l;
							else
								unitId.value = adjusted.getUnit().getId();
							String fStr = new String(shopList.getFraction(
									floatObj, unitId));
							fStr = fStr.trim();
							// An empty string from getFraction keeps the adjusted amount's own
							// quantity; otherwise the string and its parsed Fraction replace it.
							if (fStr != null && !fStr.isEmpty()) {

								adjusted.setQuantityString(fStr);
								adjusted.setQuantity(Fraction
										.getFraction(fStr));
								
							}
							// The unit is replaced by whatever findUnit returns for the unit id,
							// which includes the 0 case above.
							adjusted.setUnit(unitsService.findUnit(unitId.value));
							current.setAmount(adjusted);
						} else 
							current.setAmount(amount);
					} 
				}
			}

		}	
}
