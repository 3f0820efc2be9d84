package com.dralevia.ui;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.StandIns;
import com.taldelin.dralevia.ui.TestRuntime;
import com.taldelin.dralevia.ui.callbacks.ContentActions;
import com.taldelin.dralevia.ui.support2.EditorManager;

/**
 * The library, cookbook, chapter and recipe pages of the embedded server on a library the test
 * fills; the editors hand their objects to EditorManager and load these URLs.
 */
@RunWith(TestRuntime.class)
public class LibraryPagesTest {

	static String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:5918" + path).openConnection();
		int code = c.getResponseCode();
		try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
			String page = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
			assertTrue(path + " answered " + code + ": " + page, code == 200);
			return page;
		}
	}

	static void assertHas(String page, String... parts) {
		for (String part : parts) {
			assertTrue("missing " + part + " in " + page, page.contains(part));
		}
	}

	@Test
	public void libraryCookbookChapterAndRecipePagesShowTheirContent() throws Exception {
		StandIns.start();
		ServiceFactory sf = ServiceFactory.getInstance();
		CookBook book = new CookBook();
		book.setTitle("Pages Test Pantry Book");
		long bookId = sf.getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC);
		Folder chapter = new Folder();
		chapter.setTitle("Pages Test Stews");
		Long chapterId = sf.getFolderService().createFolder(chapter, bookId, SyncOption.NO_SYNC);
		Recipe recipe = new Recipe();
		recipe.setTitle("Pages Test Bean Stew");
		recipe.setId(0L);
		recipe.setInstructions("Soak the beans.\nSimmer for an hour.");
		Ingredient beans = new Ingredient();
		Amount amount = new Amount();
		amount.setQuantityString("2");
		Unit cups = new Unit();
		cups.setName("cups");
		amount.setUnit(cups);
		beans.setAmount(amount);
		Food food = new Food();
		food.setName("white beans");
		beans.setFood(food);
		beans.setPostQualifier("soaked");
		List<Ingredient> ingredients = new ArrayList<Ingredient>();
		ingredients.add(beans);
		recipe.setIngredients(ingredients);
		Long recipeId = ContentActions.addRecipeToFolder(recipe, chapterId);

		String library = get("/cookbooklibrary-editor");
		assertHas(library, "Pages Test Pantry Book", "'_openEditor', 5, '" + bookId + "'");

		EditorManager.getInstance().putCookBook(bookId, sf.getCookBookService().findCookBook(bookId));
		String cookbook = get("/cookbook-editor?bid=" + bookId);
		assertHas(cookbook, "Pages Test Pantry Book", "Pages Test Stews", "'_openEditor', 6, '" + chapterId + "'", "(1 recipes)");

		EditorManager.getInstance().putFolder(chapterId, sf.getFolderService().findFolder(chapterId));
		String chapterPage = get("/chapter-editor?cid=" + chapterId + "&book=" + URLEncoder.encode("Pages Test Pantry Book", "utf-8"));
		assertHas(chapterPage, "Pages Test Stews", "Pages Test Bean Stew", "http://localhost:5918/openrecipe?rid=" + recipeId,
				"'_openEditor', 7, '" + recipeId + "', 'view'");

		// the recipe page is drawn by the recipe template of the recipe's theme
		File themeFolder = Files.createTempDirectory("theme").toFile();
		Files.copy(new File("src/main/resources/templates/recipe.ftl").toPath(), new File(themeFolder, "recipe.ftl").toPath());
		assertTrue(sf.getThemeUpdateService().updateTheme("Pages Test Theme", themeFolder.getPath(), true, SyncOption.NO_SYNC));
		sf.getThemeService().updateTheme(sf.getThemeService().getThemeByName("Pages Test Theme").getId(), recipeId);
		long key = System.currentTimeMillis();
		EditorManager.getInstance().putRecipe(key, sf.getRecipeService().findRecipe(recipeId));
		String recipePage = get("/recipe-editor?rid=" + key + "&chapter=Pages%20Test%20Stews&book=Pages%20Test%20Pantry%20Book");
		assertHas(recipePage, "Pages Test Bean Stew", "Pages Test Stews", "2 cups", "white beans", "soaked", "Soak the beans.<br>Simmer");
	}
}
