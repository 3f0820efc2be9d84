/*
 * Writes recipe pages with embedded JSON-LD into the directory that StandIns.start returns,
 * captures them by address through CaptureHandler.captureRecipe, then stores the result and checks
 * its title, chapter, ingredients and instructions. A second test feeds a capture response
 * straight to a RecipeCaptureDeserializer registered on Gson, with the units and ingredient
 * services set first. The last test sets the capture counters in the preferences and counts how
 * many captures CaptureLimits.allowCapture lets through.
 */
package com.taldelin.dralevia.ui.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.google.gson.GsonBuilder;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.StandIns;
import com.taldelin.dralevia.ui.TestRuntime;
import com.taldelin.dralevia.ui.json.RecipeCaptureDeserializer;
import com.taldelin.dralevia.ui.support2.CaptureLimits;

/** Capturing a recipe web page through the capture service, and the daily capture limit. */
@RunWith(TestRuntime.class)
public class WebCaptureTest {

	/** Puts a schema.org recipe page on the recipe site stand-in; @return its address */
	static String recipePage(String name, String title) throws Exception {
		// Files under pages are laid out by host and then path, mirroring the address this method
		// returns.
		File page = new File(StandIns.start(), "pages/www.recipe-blog.example/t5/" + name + ".html");
		page.getParentFile().mkdirs();
		// The title appears in the head with a suffix and as the JSON-LD name; the tests expect
		// the bare name.
		String html = "<html><head><title>" + title + " | Blog</title><script type=\"application/ld+json\">"
				+ "{\"@context\":\"https://schema.org\",\"@type\":\"Recipe\",\"name\":\"" + title + "\","
				+ "\"description\":\"Warm fruit under a crisp oat topping.\",\"recipeYield\":\"6 servings\","
				+ "\"recipeIngredient\":[\"4 apples, sliced\",\"1 cup rolled oats\",\"2 tablespoons butter\"],"
				+ "\"recipeInstructions\":[{\"@type\":\"HowToStep\",\"text\":\"Heat the oven.\"},"
				+ "{\"@type\":\"HowToStep\",\"text\":\"Bake until golden.\"}]}</script></head><body></body></html>";
		Files.write(page.toPath(), html.getBytes(StandardCharsets.UTF_8));
		return "http://www.recipe-blog.example/t5/" + name + ".html";
	}

	@Test
	public void capturedPageIsStoredAsRecipe() throws Exception {
		String url = recipePage("apple-crumble", "Apple Crumble T5");

		// The captured recipe comes back without being stored; it is saved below.
		Recipe captured = CaptureHandler.captureRecipe(null, url);

		assertNotNull(captured);
		assertEquals("Apple Crumble T5", captured.getTitle());
		ServiceFactory sf = ServiceFactory.getInstance();
		CookBook book = new CookBook();
		book.setTitle("Captured T5");
		long bookId = sf.getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC);
		Folder chapter = new Folder();
		chapter.setTitle("Desserts");
		Long chapterId = sf.getFolderService().createFolder(chapter, bookId, SyncOption.NO_SYNC);
		// saved as the recipe editor saves a captured recipe
		Long id = sf.getRecipeService().createRecipe(captured, sf.getFolderService().findFolder(chapterId), SyncOption.NO_SYNC)
				.getId();

		Recipe stored = sf.getRecipeService().findRecipe(id);
		assertEquals("Apple Crumble T5", stored.getTitle());
		assertEquals(chapterId, sf.getRecipeService().findChapterOfRecipe(id).getId());
		// The three recipeIngredient strings in the page give three ingredients.
		assertEquals(3, stored.getIngredients().size());
		// foods the library does not know yet are kept as the ingredient's text
		StringBuilder foods = new StringBuilder();
		for (Ingredient i : stored.getIngredients()) {
			// Each ingredient is named by its food, or by its post-qualifier when no food was
			// matched.
			foods.append(i.getFood() != null ? i.getFood().getName() : i.getPostQualifier()).append('|');
		}
		assertTrue(foods.toString(), foods.toString().contains("apple") && foods.toString().contains("oats"));
		// The HowToStep texts end up in the single instructions string.
		assertTrue(stored.getInstructions(), stored.getInstructions().contains("Bake until golden."));
	}

	/** A captured ingredient the service gives only as full text keeps that text. */
	@Test
	public void ingredientWithOnlyFullTextKeepsItsText() throws Exception {
		// The code field holds the full enum path as a string, and the only ingredient carries
		// nothing but ingredientFulltext.
		String json = "{\"code\":\"com.taldelin.cloud.api.model.RecipeCaptureResult.Code.SUCCESS\",\"recipe\":{"
				+ "\"name\":\"Tomato Salad T5\",\"instructions\":[\"Toss.\"],"
				+ "\"ingredients\":[{\"ingredientFulltext\":\"salt and pepper to taste\"}]}}";
		RecipeCaptureDeserializer d = new RecipeCaptureDeserializer();
		// Both services are set before fromJson so they are in place while parsing.
		d.setUnitsService(ServiceFactory.getInstance().getUnitsService());
		d.setIngredientService(ServiceFactory.getInstance().getIngredientService());

		// Registering the adapter for Recipe sends the whole top-level object through it.
		Recipe captured = new GsonBuilder().registerTypeAdapter(Recipe.class, d).create().fromJson(json, Recipe.class);

		assertEquals("salt and pepper to taste", captured.getIngredients().iterator().next().getPostQualifier());
	}

	/** A free user gets five captures a day, also on a day after earlier captures. */
	@Test
	public void sixthCaptureOfTheDayIsRefused() throws Exception {
		String url = recipePage("plum-cake", "Plum Cake T5");
		IPreferenceStore prefs = PlatformUI.getPreferenceStore();
		// The date is yesterday (86400000 ms back) and the count already stands at 5, so a new day
		// must start the count again.
		prefs.setValue("capture.limit.date", new SimpleDateFormat("MM/dd/yyyy").format(new Date(System.currentTimeMillis() - 86400000L)));
		prefs.setValue("capture.limit.count", 5);

		int captures = 0;
		// The cap of 10 ends the loop if the limit never refuses; each allowed pass must capture
		// successfully.
		while (captures < 10 && CaptureLimits.allowCapture(true, false, false)) {
			assertNotNull(CaptureHandler.captureRecipe(null, url));
			captures++;
		}

		// Five captures are allowed, then the sixth call is refused.
		assertEquals(5, captures);
	}
}
