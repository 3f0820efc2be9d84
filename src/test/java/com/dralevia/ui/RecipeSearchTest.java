/*
 * Stores recipes through store and runs RecipeSearch with a few words, comparing the sorted titles
 * found. Each test makes its own book and chapter with chapter, and the invented words keep
 * recipes other tests store from matching. The cases show that letter case is ignored, that
 * titles, directions and ingredient food names are all searched, and that several words must each
 * appear somewhere in a recipe, not all in one field.
 */
package com.dralevia.ui;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.TestRuntime;
import com.taldelin.dralevia.ui.callbacks.ContentActions;

/** The search editor's local search: a word finds the recipes holding it in title, directions or foods. */
@RunWith(TestRuntime.class)
public class RecipeSearchTest {

	@Test
	public void wordIsFoundInTitleDirectionsAndIngredientFoods() {
		Folder folder = chapter("Spiced");
		store("Zaatarine Flatbread", "Bake hot.", null, folder);
		store("Roast Carrots", "Dust with ZAATARINE before roasting.", null, folder);
		store("Chickpea Bowl", "Toss.", "zaatarine blend", folder);
		store("Plain Rice", "Boil the rice.", "rice", folder);

		// Plain Rice holds none of the word; the other three hold it in the title, in upper case
		// in the directions, and in a food name.
		assertEquals("[Chickpea Bowl, Roast Carrots, Zaatarine Flatbread]", search("zaatarine"));
	}

	@Test
	public void severalWordsMustAllOccurInAnyOfTheFields() {
		Folder folder = chapter("Herbal");
		store("Quillet Salad", "Add the mintfoil.", null, folder);
		store("Quillet Soup", "Simmer.", null, folder);
		store("Mintfoil Tea", "Steep.", "quillet leaves", folder);

		// Quillet Soup lacks mintfoil, while Quillet Salad and Mintfoil Tea hold the two words in
		// different fields.
		assertEquals("[Mintfoil Tea, Quillet Salad]", search("quillet mintfoil"));
	}

	/** The titles found, as SearchEditor searches the library for the words. */
	private static String search(String words) {
		List<RecipeDescriptor> found = RecipeSearch.getInstance().findRecipeDescriptors(0, words, "", "", "", "", "",
				"", false, 0, 100000, 100000, false, new NullProgressMonitor());
		// A TreeSet sorts the titles and drops repeats, so the result does not depend on the order
		// the search returns them in.
		TreeSet<String> titles = new TreeSet<String>();
		for (RecipeDescriptor d : found) {
			titles.add(d.getTitle());
		}
		return titles.toString();
	}

	private static Folder chapter(String title) {
		ServiceFactory sf = ServiceFactory.getInstance();
		CookBook book = new CookBook();
		book.setTitle(title + " Book");
		long bookId = sf.getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC);
		Folder chapter = new Folder();
		chapter.setTitle(title);
		// The new folder is read back by its id, so the caller gets the stored folder.
		return sf.getFolderService().findFolder(sf.getFolderService().createFolder(chapter, bookId, SyncOption.NO_SYNC));
	}

	private static void store(String title, String directions, String foodName, Folder folder) {
		Recipe recipe = new Recipe();
		recipe.setTitle(title);
		recipe.setId(0L);
		// The recipe is stored with only its title, then read back, given directions and
		// ingredients, and saved again with updateRecipe.
		Long id = ContentActions.addRecipeToFolder(recipe, folder.getId());
		Recipe stored = ServiceFactory.getInstance().getRecipeService().findRecipe(id);
		stored.setInstructions(directions);
		List<Ingredient> ingredients = new ArrayList<Ingredient>();
		if (foodName != null) {
			Food food = new Food();
			food.setName(foodName);
			// The food is stored first so the ingredient points at a food that has an id; with no
			// food name the ingredient list stays empty.
			food.setId(ServiceFactory.getInstance().getIngredientService().createFoodItem(food, SyncOption.NO_SYNC));
			Ingredient ingredient = new Ingredient();
			ingredient.setFood(food);
			ingredients.add(ingredient);
		}
		stored.setIngredients(ingredients);
		ServiceFactory.getInstance().getRecipeService().updateRecipe(stored, folder, SyncOption.NO_SYNC);
	}
}
