/*
 * Progress runnable that converts every stored recipe to the current unit settings. It first gives
 * the owning UnitConverter a fresh ShopList, then loads each recipe by descriptor. For each recipe
 * it scales the ingredients to twice the servings and back through the owner's scaleIngredients,
 * and saves every ingredient with SyncOption.SYNC. Progress advances one unit per recipe out of
 * totalCount.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.util.adjust.ShopList;

import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

class RecipeUnitConversionTask implements IRunnableWithProgress{
	
	private UnitConverter owner;
	private final int totalCount;
	private final RecipeService recipeService;
	private final IngredientService ingService;

	RecipeUnitConversionTask(UnitConverter owner, final int totalCount, final RecipeService recipeService, IngredientService ingService)
	{
		this.owner = owner;
		this.totalCount = totalCount;
		this.recipeService = recipeService;
		this.ingService = ingService;
	}
	@Override public void run(IProgressMonitor monitor) 
	{
		// totalCount is the caller's recipe count; if it differs from the number of descriptors,
		// the bar ends short of full or overfills.
		monitor.beginTask("Converting recipe units...", totalCount);	
		// scaleIngredients reads owner.shopList, so every conversion in this run shares this new
		// instance.
		owner.shopList = new ShopList();
		Set<RecipeDescriptor> descriptors = recipeService.findAllRecipeDescriptors();
		for(RecipeDescriptor _recipeDescriptor : descriptors){						
			Recipe recipe = recipeService.findRecipe(_recipeDescriptor.getId());
			float servings = 1;
			// A null or zero serves counts as 1, as in convertIngredients.
			if(recipe.getServes()!=null && recipe.getServes().intValue()!=0)
				servings=recipe.getServes().intValue();
			float recipeServes = servings;
			List<Ingredient> ingredients = recipe.getIngredients();
			if(ingredients != null && !ingredients.isEmpty()){
				//now scale our ingredients
				owner.scaleIngredients(ingredients, recipeServes, 2 * recipeServes);
				// The second pass returns to the original servings: at 4 serves the amounts go 4
				// to 8, then 8 to 4, so only the units ShopList picks change.
				owner.scaleIngredients(ingredients, 2 * recipeServes, recipeServes);
				
				// Every ingredient is saved, including ones that scaleIngredients left untouched
				// because they had no amount or quantity.
				for (Ingredient _ingredient : ingredients) {
				//update into database
					ingService.updateIngredientMetric(_ingredient, recipe,SyncOption.SYNC);
				}
			}
			// Counted once per recipe, including recipes with no ingredients.
			monitor.worked(1);
			}
		
		monitor.done();
	}
}
