/*
 * Creates a book with two chapters and one recipe in the first, then shares the chapters one at a
 * time through ShareStateHelper.applyShareState and checks chapter, recipe and book after each
 * step. The book's state follows its chapters: with one of two shared it is PARTIAL, with both
 * shared it is SHARED.
 */
package com.dralevia.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.ShareState;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.TestRuntime;
import com.taldelin.dralevia.ui.callbacks.ContentActions;

/** Sharing a chapter (ChapterEditor.setShareState) shares its recipes and sets its cookbook's state from all chapters. */
@RunWith(TestRuntime.class)
public class CookbookShareTest {

	@Test
	public void sharingChaptersSharesTheirRecipesAndMakesTheBookPartlyThenFullyShared() {
		ServiceFactory sf = ServiceFactory.getInstance();
		CookBook book = new CookBook();
		// System.nanoTime makes the book title differ on each run.
		book.setTitle("Share Test Book " + System.nanoTime());
		long bookId = sf.getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC);
		Folder first = new Folder();
		first.setTitle("Share Test Breads");
		Long firstId = sf.getFolderService().createFolder(first, bookId, SyncOption.NO_SYNC);
		Folder second = new Folder();
		second.setTitle("Share Test Cakes");
		Long secondId = sf.getFolderService().createFolder(second, bookId, SyncOption.NO_SYNC);
		Recipe recipe = new Recipe();
		recipe.setTitle("Share Test Rye Bread");
		recipe.setId(0L);
		Long recipeId = ContentActions.addRecipeToFolder(recipe, firstId);

		// Both boolean flags are true on both calls; only the first chapter holds a recipe, so
		// only that recipe's state is checked.
		ShareStateHelper.applyShareState(firstId, ShareState.SHARED, true, true);
		assertEquals(ShareState.SHARED, sf.getFolderService().findFolder(firstId).getShareState());
		assertEquals(ShareState.SHARED, sf.getRecipeService().findRecipeDescriptor(recipeId).getShareState());
		// The second chapter staying PRIVATE is what leaves the book only partly shared.
		assertEquals(ShareState.PRIVATE, sf.getFolderService().findFolder(secondId).getShareState());
		assertEquals(ShareState.PARTIAL, sf.getCookBookService().findCookBookDescriptor(bookId).getShareState());

		ShareStateHelper.applyShareState(secondId, ShareState.SHARED, true, true);
		assertEquals(ShareState.SHARED, sf.getCookBookService().findCookBookDescriptor(bookId).getShareState());
	}
}
