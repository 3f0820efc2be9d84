/*
 * Tests the library services against the database under TestRuntime. Helpers create cookbooks,
 * chapters and recipes with NO_SYNC, and count runs SQL directly on the cookbook service's
 * connection to check rows the services do not return. The tests cover display ordering, what
 * deleting a cookbook removes and keeps, recipe search, unit replacement, brands with their
 * nutrients and conversions, categories and smart folders.
 */
package com.taldelin.dralevia.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.Fraction;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.dralevia.ui.RecipeSearch;
import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Group;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.MediaType;
import com.taldelin.dralevia.core.model.Nutrient;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.model.UnitType;
import com.taldelin.dralevia.core.model.VolumeWeightConversion;
import com.taldelin.dralevia.ui.TestRuntime;

/** The rules of the library services: ordering, cascades, search, units, foods, categories. */
@RunWith(TestRuntime.class)
public class LibraryRulesTest {

	private final ServiceFactory sf = ServiceFactory.getInstance();

	private long book(String title, double ordinal) {
		CookBook book = new CookBook();
		book.setTitle(title);
		book.setDisplayOrdinal(ordinal);
		return sf.getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC);
	}

	/**
	 * Returns the Folder itself and ignores the returned id. Later code reads chapter.getId(), so
	 * it relies on createFolder filling in the id.
	 */
	private Folder chapter(String title, long bookId, double ordinal) {
		Folder chapter = new Folder();
		chapter.setTitle(title);
		chapter.setDisplayOrdinal(ordinal);
		sf.getFolderService().createFolder(chapter, bookId, SyncOption.NO_SYNC);
		return chapter;
	}

	/**
	 * With a food name, the recipe gets one ingredient whose Food has only that name. With null it
	 * gets an empty ingredient list.
	 */
	private Recipe recipe(String title, Folder chapter, String food, String instructions) {
		Recipe recipe = new Recipe();
		recipe.setTitle(title);
		recipe.setInstructions(instructions);
		List<Ingredient> ingredients = new ArrayList<Ingredient>();
		if (food != null) {
			Ingredient i = new Ingredient();
			Food f = new Food();
			f.setName(food);
			i.setFood(f);
			ingredients.add(i);
		}
		recipe.setIngredients(ingredients);
		return sf.getRecipeService().createRecipe(recipe, chapter, SyncOption.NO_SYNC);
	}

	/**
	 * Binds the parameters from index 1 and returns the first column of the first row, so the SQL
	 * must yield at least one row. Closing the statement in finally also closes its result set.
	 */
	private long count(String sql, Object... params) throws Exception {
		PreparedStatement ps = sf.getCookBookService().getConnection().prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getLong(1);
		} finally {
			ps.close();
		}
	}

	private static List<String> titles(Iterable<?> list) {
		List<String> titles = new ArrayList<String>();
		for (Object d : list) {
			// Each element must be an AbstractDescriptor, or the cast throws.
			titles.add(((com.taldelin.dralevia.core.model.AbstractDescriptor) d).getTitle());
		}
		return titles;
	}

	@Test
	public void cookbooksAndChaptersKeepTheirDisplayOrderIncludingPlacesBetweenOthers() {
		long first = book("Order Book One", 1000);
		long second = book("Order Book Two", 1001);
		CookBookService books = sf.getCookBookService();
		// 999.5 places the second book before the first (1000) without renumbering other books.
		books.updateCookbookDisplayOrder(books.findCookBookDescriptor(second), 999.5, SyncOption.NO_SYNC);
		List<String> shelf = titles(books.findAllCookBookDescriptors());
		assertTrue(shelf.indexOf("Order Book Two") < shelf.indexOf("Order Book One"));
		assertEquals(999.5, books.findCookBookDescriptor(second).getDisplayOrdinal().doubleValue(), 0);

		chapter("Starters", first, 0);
		chapter("Mains", first, 1);
		Folder desserts = chapter("Desserts", first, 2);
		// 0.5 places Desserts between Starters (0) and Mains (1).
		sf.getFolderService().updateChapterDisplayOrder(desserts, 0.5, SyncOption.NO_SYNC);
		List<Folder> chapters = sf.getFolderService().findAllFoldersWithParent(first);
		assertEquals(Arrays.asList("Starters", "Desserts", "Mains"), titles(chapters));
		// After the move the ordinals are 0, 0.5 and 1, so the maximum is 1.
		assertEquals(1, sf.getFolderService().getMaxDisplayOrderOfChapterInCookBook(first));
		assertEquals(Arrays.asList("Starters", "Desserts", "Mains"), titles(books.findCookBook(first).getContent()));
	}

	@Test
	public void deletingACookbookTakesChaptersRecipesIngredientsAndMediaButKeepsFoodsAndRecipesElsewhere() throws Exception {
		long doomed = book("Cascade Book", 0);
		Folder chapter = chapter("Cascade Chapter", doomed, 0);
		Recipe recipe = recipe("Cascade Stew", chapter, "cascade turnip", "Simmer.");
		Media image = new Media();
		image.setMediaType(MediaType.IMAGE);
		image.setMediaData(new byte[] { 1, 2, 3 });
		image.setEntityId(recipe.getId());
		image.setEntityType(4);
		sf.getMediaService().addMedia(image, SyncOption.NO_SYNC);

		// A recipe in a second book gets an ingredient that points at the doomed recipe.
		Folder other = chapter("Cascade Other", book("Cascade Keeper", 0), 0);
		Recipe menuLike = recipe("Cascade Dinner", other, null, null);
		Ingredient served = new Ingredient();
		served.setRecipeDescriptor(recipe);
		menuLike.setIngredients(new ArrayList<Ingredient>(Arrays.asList(served)));
		sf.getRecipeService().updateRecipe(menuLike, other, SyncOption.NO_SYNC);

		sf.getCookBookService().removeCookBook(sf.getCookBookService().findCookBookDescriptor(doomed), SyncOption.NO_SYNC);

		assertNull(sf.getCookBookService().findCookBook(doomed));
		assertNull(sf.getFolderService().findFolder(chapter.getId()));
		assertNull(sf.getRecipeService().findRecipe(recipe.getId()));
		// SQL counts confirm that ingredient, media and media usage rows are gone, since no
		// service method is asked for them.
		assertEquals(0, count("SELECT COUNT(*) FROM INGREDIENT WHERE PARENT_ID = ?", recipe.getId()));
		assertEquals(0, count("SELECT COUNT(*) FROM MEDIA WHERE ID = ?", image.getId()));
		assertEquals(0, count("SELECT COUNT(*) FROM MEDIA_USAGE WHERE ENTITY_ID = ?", recipe.getId()));
		// The food the deleted recipe used is kept.
		assertFalse(sf.getIngredientService().findFoodByName("cascade turnip").isEmpty());
		List<Ingredient> kept = new ArrayList<Ingredient>(sf.getIngredientService().getAllIngredientsForRecipe(menuLike.getId()));
		assertEquals(1, kept.size());
		// The ingredient in the other book survives, but its link to the deleted recipe is
		// cleared.
		assertNull(kept.get(0).getRecipeDescriptor());
	}

	@Test
	public void searchFindsRecipesByTitleIngredientOrInstructionsWithinTheNamedCookbook() {
		long bookId = book("Search Book Zeta", 0);
		Folder chapter = chapter("Search Chapter", bookId, 0);
		Recipe byTitle = recipe("Quokka Pie", chapter, null, "Bake.");
		Recipe byFood = recipe("Plain Bake", chapter, "quokka flour", "Mix.");
		Recipe byText = recipe("Plain Bread", chapter, null, "Dust with Quokka sugar.");
		recipe("Unrelated Bread", chapter, null, "Knead.");
		Recipe elsewhere = recipe("Quokka Elsewhere", chapter("Other Chapter", book("Search Book Eta", 0), 0), null, null);

		// Finds "quokka" in any case, in a title, a food name or the instructions, and across both
		// books.
		List<RecipeDescriptor> all = RecipeSearch.getInstance().findRecipeDescriptors(0, "quokka", "", "", "", "", "", "",
				false, 0, 100000, 100000, false, new NullProgressMonitor());
		assertEquals(new java.util.HashSet<String>(Arrays.asList("Quokka Pie", "Plain Bake", "Plain Bread", "Quokka Elsewhere")),
				new java.util.HashSet<String>(titles(all)));

		// With "pie" in the fifth argument, Quokka Pie drops out. With the book name in the sixth,
		// Quokka Elsewhere from the other book drops out too.
		List<RecipeDescriptor> inBook = RecipeSearch.getInstance().findRecipeDescriptors(0, "quokka", "", "", "pie", "search book zeta",
				"", "", false, 0, 100000, 100000, false, new NullProgressMonitor());
		assertEquals(new java.util.HashSet<String>(Arrays.asList("Plain Bake", "Plain Bread")),
				new java.util.HashSet<String>(titles(inBook)));

		// The final true limits matching to titles, so the food and instruction matches drop out.
		List<RecipeDescriptor> titleOnly = RecipeSearch.getInstance().findRecipeDescriptors(0, "quokka", "", "", "", "", "", "",
				false, 0, 100000, 100000, true, new NullProgressMonitor());
		assertEquals(new java.util.HashSet<String>(Arrays.asList("Quokka Pie", "Quokka Elsewhere")),
				new java.util.HashSet<String>(titles(titleOnly)));
		assertNotNull(byTitle.getId());
		assertNotNull(byFood.getId());
		assertNotNull(byText.getId());
		assertNotNull(elsewhere.getId());
	}

	@Test
	public void replacingAUnitMovesItsIngredientsAndDeletingABrandLeavesItsFood() {
		UnitsService units = sf.getUnitsService();
		Unit oldUnit = new Unit();
		oldUnit.setName("old scoop");
		oldUnit.setType(UnitType.VOLUME);
		// addUnit fills in the id that replaceUnit and the lookups below use.
		units.addUnit(oldUnit, SyncOption.NO_SYNC);
		Unit newUnit = new Unit();
		newUnit.setName("new scoop");
		newUnit.setType(UnitType.VOLUME);
		units.addUnit(newUnit, SyncOption.NO_SYNC);
		Unit gram = new Unit();
		gram.setName("test gram");
		gram.setType(UnitType.WEIGHT);
		units.addUnit(gram, SyncOption.NO_SYNC);

		Recipe recipe = recipe("Scoop Cake", chapter("Unit Chapter", book("Unit Book", 0), 0), "scoop sugar", null);
		Amount amount = new Amount();
		amount.setQuantity(Fraction.getFraction("1/2"));
		amount.setQuantityString("1/2");
		amount.setUnit(oldUnit);
		recipe.getIngredients().get(0).setAmount(amount);
		sf.getRecipeService().updateRecipe(recipe);
		// replaceUnit reads the unit ids from the NEW_ID and OLD_ID keys.
		Map<String, Object> ids = new HashMap<String, Object>();
		ids.put("NEW_ID", newUnit.getId());
		ids.put("OLD_ID", oldUnit.getId());
		units.replaceUnit(ids, SyncOption.NO_SYNC);
		// The lookup returns a count, so the one ingredient has moved from the old unit to the new
		// one.
		assertEquals(0, sf.getIngredientService().findIngredientsByUnitId(oldUnit.getId()));
		assertEquals(1, sf.getIngredientService().findIngredientsByUnitId(newUnit.getId()));
		// Only WEIGHT units are listed: the gram is included and the volume scoop is not.
		assertTrue(units.findAllWeightUnits().contains(gram));
		assertFalse(units.findAllWeightUnits().contains(newUnit));

		BrandService brands = sf.getBrandService();
		Group group = new Group();
		group.setName("Test Baking");
		group.setOrder(1);
		group.setPerishable(Boolean.FALSE);
		brands.createGroup(group, SyncOption.NO_SYNC);
		Brand brand = new Brand();
		brand.setName("Scoop Co");
		brand.setGroup(group);
		Nutrient calories = new Nutrient();
		// Nutrient type 1 is loaded from the database, not built by hand.
		calories.setType(brands.getNutrientTypeByIDFromDb(1));
		calories.setQuantityString("120");
		brand.setNutrients(new ArrayList<Nutrient>(Arrays.asList(calories)));
		VolumeWeightConversion vw = new VolumeWeightConversion();
		Amount volume = new Amount();
		volume.setQuantityString("1");
		volume.setUnit(newUnit);
		Amount weight = new Amount();
		weight.setQuantityString("200");
		weight.setUnit(gram);
		vw.setVolume(volume);
		vw.setWeight(weight);
		brand.setVolumeWeightConversions(new ArrayList<VolumeWeightConversion>(Arrays.asList(vw)));
		brands.createBrand(brand, SyncOption.NO_SYNC);
		Food sugar = sf.getIngredientService().findFoodByName("scoop sugar").get(0);
		brands.addBrandToFood(sugar, brand.getId(), SyncOption.NO_SYNC);
		sf.getIngredientService().setPreferredBrandForFood(brand.getId(), sugar, SyncOption.NO_SYNC);

		// Reloading the brand checks that its group, nutrient and conversion were stored with it.
		Brand stored = brands.findBrand(brand.getId());
		assertEquals("Test Baking", stored.getGroup().getName());
		assertEquals(1, stored.getNutrients().size());
		assertEquals("120", stored.getNutrients().get(0).getQuantityString());
		assertEquals(1, stored.getVolumeWeightConversions().size());
		assertEquals(gram, stored.getVolumeWeightConversions().get(0).getWeight().getUnit());
		assertEquals(brand.getId(), sf.getIngredientService().getFoodItem(sugar.getId()).getDefaultBrand().getId());
		assertEquals(1, brands.findBrandsByFoodId(sugar.getId()).size());

		sf.getVolumeWeightConverstionService().deleteVolumeWeightConversionById(stored,
				stored.getVolumeWeightConversions().get(0).getId(), SyncOption.NO_SYNC);
		// Removing the conversion through its own service empties the brand's list.
		assertTrue(brands.findBrand(brand.getId()).getVolumeWeightConversions().isEmpty());
		brands.deleteBrandInDb(stored, SyncOption.NO_SYNC);
		// Deleting the brand clears the food's preferred brand and the food to brand link, but the
		// food itself remains.
		assertNull(sf.getIngredientService().getFoodItem(sugar.getId()).getDefaultBrand());
		assertTrue(brands.findBrandsByFoodId(sugar.getId()).isEmpty());
	}

	@Test
	public void categoriesHoldEachRecipeOnceAndSmartFoldersFollowAdditionsAndViews() throws Exception {
		Folder chapter = chapter("Smart Chapter", book("Smart Book", 0), 0);
		Recipe often = recipe("Often Viewed Soup", chapter, null, null);
		Recipe once = recipe("Once Viewed Soup", chapter, null, null);
		CategoryService categories = sf.getCategoryService();

		Category quick = new Category();
		quick.setTitle("Quick Test Meals");
		categories.createCategory(quick, SyncOption.NO_SYNC);
		categories.addRecipeToCategory(often, quick, null, null, SyncOption.NO_SYNC);
		// Adding the same recipe to a category twice still leaves a single entry.
		categories.addRecipeToCategory(often, quick, null, null, SyncOption.NO_SYNC);
		assertEquals(Arrays.asList("Often Viewed Soup"), titles(categories.findRecipesForCategory(quick.getId())));
		assertEquals(Arrays.asList("Quick Test Meals"), titles(categories.findCategoriesForRecipe(often.getId())));

		List<Long> added = categories.findRecentlyAddedRecipeIds();
		// The most recently created recipe comes first among recently added.
		assertEquals(once.getId(), added.get(0));
		assertTrue(added.contains(often.getId()));

		Category mostViewed = categories.findSmartFolderByName("Most Viewed Recipes");
		Category recentlyViewed = categories.findSmartFolderByName("Recently Viewed Recipes");
		categories.addRecipeToCategory(often, mostViewed, null, null, SyncOption.NO_SYNC);
		categories.addRecipeToCategory(often, recentlyViewed, null, null, SyncOption.NO_SYNC);
		// The pause makes the next view's timestamp later, so the order of Recently Viewed is
		// fixed.
		Thread.sleep(20);
		categories.addRecipeToCategory(once, recentlyViewed, null, null, SyncOption.NO_SYNC);
		assertEquals(often.getId(), categories.findMostViewedRecipeIds().get(0));
		assertEquals(Integer.valueOf(2), categories.findRecipeViewCountInSmartFolder(often.getId(), mostViewed.getId()));
		// Recently Viewed lists the latest view first.
		assertEquals("Once Viewed Soup", categories.findRecipesForCategory(recentlyViewed.getId()).get(0).getTitle());

		// Clearing the history of Recently Added removes the recipes from that list.
		categories.clearSmartFolderHistory(categories.findSmartFolderByName("Recently Added Recipes").getId());
		assertFalse(categories.findRecentlyAddedRecipeIds().contains(once.getId()));
		categories.removeCategory(quick, SyncOption.NO_SYNC);
		assertNull(categories.findCategory(quick.getId()));
		// Removing a category leaves its recipes in place.
		assertNotNull(sf.getRecipeService().findRecipe(often.getId()));
	}
}
