/*
 * Builds a cookbook, one chapter and a recipe with one ingredient, then reads them back through
 * KitchenViewAPI, whose methods return JSON text that the test parses with org.json. The calls go
 * from the list of all cookbooks to the chapters of one book, then the recipes of one chapter, and
 * finally the full recipe. Each step checks the ids that lead to the next call and the fields the
 * page reads.
 */
package com.taldelin.dralevia.core.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.math.Fraction;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.TestRuntime;
import com.taldelin.dralevia.ui.callbacks.ContentActions;

/** The kitchen view's _kv_* answers for a cookbook, chapter and recipe the test stores. */
@RunWith(TestRuntime.class)
public class KitchenViewAPITest {

	@Test
	public void cookbookChapterAndRecipeComeBackAsTheKitchenPageReadsThem() throws Exception {
		ServiceFactory sf = ServiceFactory.getInstance();
		CookBook book = new CookBook();
		// System.nanoTime() keeps this title, and the food name below, apart from rows that other
		// tests in the same JVM leave in the shared database.
		book.setTitle("KV Book " + System.nanoTime());
		long bookId = sf.getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC);
		Folder chapter = new Folder();
		chapter.setTitle("KV Breads");
		Long chapterId = sf.getFolderService().createFolder(chapter, bookId, SyncOption.NO_SYNC);

		Food flour = new Food();
		flour.setName("kv rye flour " + System.nanoTime());
		// The food is stored on its own before the ingredient refers to it.
		sf.getIngredientService().createFoodItem(flour, SyncOption.NO_SYNC);
		Ingredient ingredient = new Ingredient();
		Amount amount = new Amount();
		// The quantity is kept both as a Fraction ("1 1/2" gives 3/2) and as the typed text, and
		// the JSON check below expects the text "1 1/2" back.
		amount.setQuantity(Fraction.getFraction("1 1/2"));
		amount.setQuantityString("1 1/2");
		ingredient.setAmount(amount);
		ingredient.setFood(flour);
		ingredient.setPreQualifier("sifted");
		List<Ingredient> ingredients = new ArrayList<Ingredient>();
		ingredients.add(ingredient);
		Recipe recipe = new Recipe();
		recipe.setId(0L);
		recipe.setTitle("KV Rye Loaf");
		recipe.setInstructions("Knead and bake for 40 minutes.");
		recipe.setIngredients(ingredients);
		Long recipeId = ContentActions.addRecipeToFolder(recipe, chapterId);

		KitchenViewAPI api = new KitchenViewAPI();
		boolean listed = false;
		JSONArray books = new JSONArray(api.getAllCookBooks());
		for (int i = 0; i < books.length(); i++) {
			// The list can hold books from other tests, so the loop only checks that this book's
			// id is among them.
			listed |= books.getJSONObject(i).getLong("id") == bookId;
		}
		assertTrue(listed);
		JSONArray chapters = new JSONArray(api.getChaptersForCookBook(bookId));
		// The book is new, so it has exactly one chapter.
		assertEquals(1, chapters.length());
		assertEquals("KV Breads", chapters.getJSONObject(0).getString("title"));
		assertEquals(chapterId.longValue(), chapters.getJSONObject(0).getLong("id"));
		JSONArray recipes = new JSONArray(api.getRecipesForChapter(chapterId));
		assertEquals(1, recipes.length());
		assertEquals(recipeId.longValue(), recipes.getJSONObject(0).getLong("id"));

		JSONObject json = new JSONObject(api.getRecipe(recipeId.longValue(), false));
		assertEquals("KV Rye Loaf", json.getString("title"));
		assertEquals("Knead and bake for 40 minutes.", json.getString("instructions"));
		// parentId in the recipe's JSON is the id of its chapter.
		assertEquals(chapterId.longValue(), json.getLong("parentId"));
		JSONArray items = json.getJSONArray("ingredients");
		assertEquals(1, items.length());
		// Each ingredient comes back with the food's name under "food", the quantity text and the
		// pre-qualifier.
		assertEquals(flour.getName(), items.getJSONObject(0).getString("food"));
		assertEquals("1 1/2", items.getJSONObject(0).getString("quantity"));
		assertEquals("sifted", items.getJSONObject(0).getString("preQualifier"));
	}
}
