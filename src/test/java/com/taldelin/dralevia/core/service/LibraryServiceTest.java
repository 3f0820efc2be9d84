/*
 * Stores a cookbook with one chapter, adds a recipe to that chapter through ContentActions, and
 * checks that the chapter lists the recipe and the recipe leads back to the chapter. It then
 * removes the cookbook and checks that the chapter and the recipe are gone with it.
 */
package com.taldelin.dralevia.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.CookBookDescriptor;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.ui.TestRuntime;
import com.taldelin.dralevia.ui.callbacks.ContentActions;

/** Cookbooks, chapters and recipes stored through the services on a fresh database. */
@RunWith(TestRuntime.class)
public class LibraryServiceTest {

	@Test
	public void recipeAddedToChapterIsFoundAndGoesWithItsCookbook() {
		ServiceFactory sf = ServiceFactory.getInstance();
		CookBook book = new CookBook();
		book.setTitle("Weeknight Dinners");
		long bookId = sf.getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC);
		Folder chapter = new Folder();
		chapter.setTitle("Soups");
		Long chapterId = sf.getFolderService().createFolder(chapter, bookId, SyncOption.NO_SYNC);

		Recipe recipe = new Recipe();
		recipe.setTitle("Lentil Soup");
		recipe.setId(0L);
		// The recipe is stored through the UI callback. The id it returns, not the 0 set above, is
		// the one every later lookup uses.
		Long recipeId = ContentActions.addRecipeToFolder(recipe, chapterId);

		assertNotNull(recipeId);
		List<RecipeDescriptor> inChapter = sf.getRecipeService().findRecipesByChapterId(chapterId);
		assertEquals(1, inChapter.size());
		assertEquals("Lentil Soup", inChapter.get(0).getTitle());
		// findChapterOfRecipe goes from recipe to chapter, the reverse direction of
		// findRecipesByChapterId.
		assertEquals(chapterId, sf.getRecipeService().findChapterOfRecipe(recipeId).getId());

		CookBookDescriptor stored = sf.getCookBookService().findCookBookDescriptor(bookId);
		// Removal is given the descriptor read back from the store, not the CookBook built above.
		sf.getCookBookService().removeCookBook(stored, SyncOption.NO_SYNC);
		// After removal every lookup comes back null or empty, so removing a cookbook also removes
		// its chapters and their recipes.
		assertNull(sf.getFolderService().findFolder(chapterId));
		assertNull(sf.getRecipeService().findRecipe(recipeId));
		assertTrue(sf.getRecipeService().findRecipesByChapterId(chapterId).isEmpty());
	}
}
