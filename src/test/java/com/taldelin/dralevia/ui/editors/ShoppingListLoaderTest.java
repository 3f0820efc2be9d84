/*
 * One test stores a unit, a food group, a brand with a serving size and two nutrients, and a food
 * with that brand as preferred. It then stores a recipe with three lines: two amounts of that food
 * and one unbranded food. ShoppingListLoader runs on the test's thread with a NullProgressMonitor,
 * on an editor whose input is the recipe as the chapter listing returns it. The test checks the
 * rows and daily values the loader writes into editor.shoppingList. Four static helpers build
 * amounts, nutrients, foods and lines; the food helper stores each food.
 */
package com.taldelin.dralevia.ui.editors;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Group;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Nutrient;
import com.taldelin.dralevia.core.model.NutritionDailyVaue;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.ShoppingList;
import com.taldelin.dralevia.core.model.ShoppingListItem;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.model.UnitType;
import com.taldelin.dralevia.core.service.BrandService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.TestRuntime;
import com.taldelin.dralevia.ui.callbacks.ContentActions;

/**
 * The shopping list and nutrition facts of a stored recipe, loaded as the editor's loader does:
 * lines of one food are summed under the food group of its brand, and the brand's nutrients per
 * serving are scaled to the amount on the list.
 */
@RunWith(TestRuntime.class)
public class ShoppingListLoaderTest {

	@Test
	public void recipeIngredientsAreSummedGroupedAndCounted() {
		ServiceFactory sf = ServiceFactory.getInstance();
		BrandService brands = sf.getBrandService();
		Unit gram = new Unit();
		gram.setName("grain-gram");
		gram.setPluralName("grain-grams");
		gram.setAbbreviation("gg");
		gram.setType(UnitType.WEIGHT);
		gram.setMeasure(4);
		gram.setAdjust(Boolean.FALSE);
		// The id returned by addUnit is set on the unit, since the serving size and the recipe's
		// amounts refer to this object.
		gram.setId(sf.getUnitsService().addUnit(gram, SyncOption.NO_SYNC));
		Group cereals = new Group();
		cereals.setName("Cereals Aisle");
		cereals.setOrder(1);
		cereals.setPerishable(Boolean.FALSE);
		// The group's name becomes the header the oats are listed under.
		cereals.setId(brands.createGroup(cereals, SyncOption.NO_SYNC));
		Brand brand = new Brand();
		brand.setName("Oat Mill");
		brand.setGroup(cereals);
		// The 150 and 5 nutrient values are per this 40-unit serving; the loader scales them by
		// the listed amount divided by 40.
		brand.setServingSize(amount("40", gram));
		brand.setNutrients(Arrays.asList(nutrient(1, "150"), nutrient(11, "5")));
		brand.setId(brands.createBrand(brand, SyncOption.NO_SYNC));
		Food oats = food("rolled oats", "rolled oats");
		brands.addBrandToFood(oats, brand.getId(), SyncOption.NO_SYNC);
		// The brand is both added to the food and made its preferred one; the expected row shows
		// it as the best buy, "Oat Mill".
		sf.getIngredientService().setPreferredBrandForFood(brand.getId(), oats, SyncOption.NO_SYNC);

		CookBook book = new CookBook();
		book.setTitle("Shopping Book");
		long bookId = sf.getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC);
		Folder chapter = new Folder();
		chapter.setTitle("Breakfast");
		Long chapterId = sf.getFolderService().createFolder(chapter, bookId, SyncOption.NO_SYNC);
		Recipe recipe = new Recipe();
		recipe.setTitle("Oat Porridge");
		recipe.setId(0L);
		Long recipeId = ContentActions.addRecipeToFolder(recipe, chapterId);
		Recipe stored = sf.getRecipeService().findRecipe(recipeId);
		List<Ingredient> lines = new ArrayList<Ingredient>();
		lines.add(line(amount("40", gram), oats));
		// Two lines of the same food and unit: the list shows one row of 40 + 20 = 60 grain-grams.
		lines.add(line(amount("20", gram), oats));
		// No unit and no brand: this food falls under the "Other" header with an empty best buy,
		// and its quantity of 2 brings out the plural name.
		lines.add(line(amount("2", null), food("porridge egg", "porridge eggs")));
		stored.setIngredients(lines);
		sf.getRecipeService().updateRecipe(stored, sf.getFolderService().findFolder(chapterId), SyncOption.NO_SYNC);

		ShoppingAndNutritionEditor editor = new ShoppingAndNutritionEditor();
		// the recipe as the recipe view lists it (without its ingredients)
		editor.input = sf.getRecipeService().findRecipesByChapterId(chapterId).get(0);
		editor.shoppingList = new ShoppingList();
		// The loader runs on this thread, so its results are in place when the assertions read
		// them.
		new ShoppingListLoader(editor).run(new NullProgressMonitor());

		List<String> shown = new ArrayList<String>();
		for (ShoppingListItem item : editor.getShoppingList().getItems()) {
			// Headers are shown in brackets, other rows as name, measure and best buy, so a row
			// without a best buy ends in a space.
			shown.add(item.isHeader() ? "[" + item.getItemName() + "]" : item.getItemName() + " " + item.getMeasure()
					+ " " + item.getBestBuy());
		}
		// The named group comes before "Other", and the unit name is plural for 60.
		assertEquals("[[Cereals Aisle], rolled oats 60 grain-grams Oat Mill, [Other], porridge eggs 2 ]", shown.toString());
		NutritionDailyVaue calories = editor.getShoppingList().getDailyVal().get(0);
		assertEquals("CALORIES", calories.getName());
		// Scaled calories: 150 × 60 / 40 = 225.
		assertEquals("225", calories.getAmtPerServing());
		// The value at index 9 matches the second nutrient scaled the same way: 5 × 60 / 40 = 7.5,
		// shown as "8g".
		assertEquals("8g", editor.getShoppingList().getDailyVal().get(9).getAmtPerServing());
	}

	private static Amount amount(String quantity, Unit unit) {
		Amount amount = new Amount();
		amount.setQuantityString(quantity);
		amount.setUnit(unit);
		return amount;
	}

	private static Nutrient nutrient(long typeId, String quantity) {
		Nutrient nutrient = new Nutrient();
		// The type is loaded from the database by its id, so the nutrient refers to a stored type.
		nutrient.setType(ServiceFactory.getInstance().getBrandService().getNutrientTypeByIDFromDb(typeId));
		nutrient.setQuantityString(quantity);
		return nutrient;
	}

	private static Food food(String name, String plural) {
		Food food = new Food();
		food.setName(name);
		food.setPluralName(plural);
		// The food is stored before use and gets the returned id, so lines and brands refer to the
		// stored row.
		food.setId(ServiceFactory.getInstance().getIngredientService().createFoodItem(food, SyncOption.NO_SYNC));
		return food;
	}

	private static Ingredient line(Amount amount, Food food) {
		Ingredient ingredient = new Ingredient();
		ingredient.setAmount(amount);
		ingredient.setFood(food);
		return ingredient;
	}
}
