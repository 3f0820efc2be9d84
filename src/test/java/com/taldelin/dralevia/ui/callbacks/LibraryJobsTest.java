/*
 * Tests bookshelf jobs against the shared ServiceFactory. The helpers create a cookbook, a chapter
 * or a recipe through the services or ContentActions and hand back what the store returns for the
 * new id. Each test runs one action (paste, move, reorder, delete, category removal, shelf reload,
 * menu paste, recipe copy, rename, sort) and then reads the results back from the services, or
 * from the static BookshelfView lists for shelf entries. Several actions end by refreshing
 * workbench views, which the test runtime does not start, so IllegalStateException is caught after
 * the stored work is done.
 */
package com.taldelin.dralevia.ui.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Label;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.MenuPlannerService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.TestRuntime;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditorInput;
import com.taldelin.dralevia.ui.ingredients.CopyRecipeAction;
import com.taldelin.dralevia.ui.sorting.ContentDisplayOrdinalComparator;
import com.taldelin.dralevia.ui.sorting.ContentTitleComparator;
import com.taldelin.dralevia.ui.sorting.DescriptorActions;
import com.taldelin.dralevia.ui.views.BookshelfView;
import com.taldelin.dralevia.ui.views.RecipeView;

/** Bookshelf jobs (paste, move, reorder, delete, menus) through the program's own actions. */
@RunWith(TestRuntime.class)
public class LibraryJobsTest {

	private final ServiceFactory sf = ServiceFactory.getInstance();

	private CookBook book(String title) {
		CookBook book = new CookBook();
		book.setTitle(title);
		long id = sf.getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC);
		// Returns the book as read back by id, not the object passed in.
		return sf.getCookBookService().findCookBook(id);
	}

	private Folder chapter(String title, CookBook book, double ordinal) {
		Folder chapter = new Folder();
		chapter.setTitle(title);
		chapter.setDisplayOrdinal(ordinal);
		// Like book, the chapter comes back as read from the store by the id that createFolder
		// returns.
		return sf.getFolderService().findFolder(sf.getFolderService().createFolder(chapter, book.getId(), SyncOption.NO_SYNC));
	}

	/** A recipe the way the program hands in unsaved ones (id 0), stored through the import job. */
	private RecipeDescriptor recipe(String title, Folder chapter, String food) {
		Recipe recipe = new Recipe();
		recipe.setId(0L);
		recipe.setTitle(title);
		List<Ingredient> ingredients = new ArrayList<Ingredient>();
		// With a null food the recipe is stored with an empty ingredient list.
		if (food != null) {
			Ingredient i = new Ingredient();
			Food f = new Food();
			f.setName(food);
			i.setFood(f);
			i.setPostQualifier("chopped");
			ingredients.add(i);
		}
		recipe.setIngredients(ingredients);
		Long id = ContentActions.addRecipeToFolder(recipe, chapter.getId());
		return sf.getRecipeService().findRecipeDescriptor(id);
	}

	private static List<String> titles(List<?> list) {
		List<String> titles = new ArrayList<String>();
		for (Object o : list) {
			// Every element is cast to RecipeDescriptor, so a list holding anything else throws
			// ClassCastException.
			titles.add(((RecipeDescriptor) o).getTitle());
		}
		return titles;
	}

	@Test
	public void pastingAChapterIntoAnotherCookbookCopiesItsRecipesAndPutsItLast() {
		CookBook source = book("Paste Source Book");
		Folder chapter = chapter("Paste Breads", source, 0);
		recipe("Paste Rye", chapter, "rye flour");
		recipe("Paste Spelt", chapter, null);
		CookBook target = book("Paste Target Book");
		// Gives the target one chapter, at ordinal 3, for the paste to go after.
		chapter("Paste Existing", target, 3);

		Long copyId = ContentActions.pasteDescriptor(chapter, target, false);

		Folder copy = sf.getFolderService().findFolder(copyId);
		assertEquals("Paste Breads", copy.getTitle());
		assertEquals(target.getId(), copy.getParentId());
		// With the target's only chapter at 3, the pasted chapter is expected at 4.0, one past it.
		assertEquals(4.0, copy.getDisplayOrdinal().doubleValue(), 0);
		List<Recipe> copied = sf.getRecipeService().findRecipesByChapterId(copyId);
		assertEquals(Arrays.asList("Paste Rye", "Paste Spelt"), titles(copied));
		Recipe rye = sf.getRecipeService().findRecipe(copied.get(0).getId());
		assertEquals("rye flour", rye.getIngredients().get(0).getFood().getName());
		assertEquals("chopped", rye.getIngredients().get(0).getPostQualifier());
		// The source chapter still holds both recipes, so the paste copied them rather than moving
		// them.
		assertEquals(2, sf.getRecipeService().findRecipesByChapterId(chapter.getId()).size());
	}

	@Test
	public void pastingAndMovingARecipeAndMovingAChapterChangeOnlyTheirParent() {
		CookBook book = book("Move Book");
		Folder from = chapter("Move From", book, 0);
		Folder to = chapter("Move To", book, 1);
		RecipeDescriptor tart = recipe("Move Tart", from, "plum");

		// Pasting a recipe stores a copy under a new id in the target chapter, its ingredients
		// included.
		Long pasted = ContentActions.pasteDescriptor(tart, to, false);
		assertEquals(to.getId(), sf.getRecipeService().findChapterOfRecipe(pasted).getId());
		assertEquals("plum", sf.getRecipeService().findRecipe(pasted).getIngredients().get(0).getFood().getName());

		// Moving puts the original into the target chapter at ordinal 7; the target then holds the
		// original and the pasted copy, two recipes, and the source chapter holds none.
		ContentActions.moveToParent(tart, to.getId(), Double.valueOf(7));
		assertEquals(to.getId(), sf.getRecipeService().findChapterOfRecipe(tart.getId()).getId());
		assertEquals(7.0, sf.getRecipeService().findRecipeDescriptor(tart.getId()).getDisplayOrdinal().doubleValue(), 0);
		assertEquals(2, sf.getRecipeService().findRecipesByChapterId(to.getId()).size());
		assertTrue(sf.getRecipeService().findRecipesByChapterId(from.getId()).isEmpty());

		CookBook other = book("Move Other Book");
		// A chapter moves with a null ordinal; only its new cookbook is checked.
		ContentActions.moveToParent(from, other.getId(), null);
		assertEquals(other.getId(), sf.getFolderService().findCookBookForFolder(from.getId()).getId());
	}

	@Test
	public void movingRecipesUpAndDownPlacesThemBetweenTheirNeighbours() {
		Folder chapter = chapter("Order Chapter", book("Order Jobs Book"), 0);
		RecipeDescriptor a = recipe("Order A", chapter, null);
		RecipeDescriptor b = recipe("Order B", chapter, null);
		RecipeDescriptor c = recipe("Order C", chapter, null);
		// Ordinals 0, 1 and 2 fix the starting order A, B, C.
		sf.getRecipeService().updateDisplayOrderForRecipe(0, a, SyncOption.NO_SYNC);
		sf.getRecipeService().updateDisplayOrderForRecipe(1, b, SyncOption.NO_SYNC);
		sf.getRecipeService().updateDisplayOrderForRecipe(2, c, SyncOption.NO_SYNC);

		// move down the first row (CookbookActions.moveSelectionDown: selection index + 2, search flag)
		List<RecipeDescriptor> shown = sf.getRecipeService().findRecipesByChapterId(chapter.getId());
		// From A, B, C with the first row moved to position 2, A is expected to land between B and
		// C.
		ContentActions.setRecipeOrdinal(shown.get(0), 0 + 2, shown, true);
		assertEquals(Arrays.asList("Order B", "Order A", "Order C"),
				titles(sf.getRecipeService().findRecipesByChapterId(chapter.getId())));

		// move up the last row (CookbookActions.moveSelectionUp: selection index - 1)
		shown = sf.getRecipeService().findRecipesByChapterId(chapter.getId());
		// From B, A, C the last row, C, goes to position 1, giving B, C, A.
		ContentActions.setRecipeOrdinal(shown.get(2), 2 - 1, shown, false);
		assertEquals(Arrays.asList("Order B", "Order C", "Order A"),
				titles(sf.getRecipeService().findRecipesByChapterId(chapter.getId())));

		// move up the second row to the top
		shown = sf.getRecipeService().findRecipesByChapterId(chapter.getId());
		// From B, C, A the second row, C, goes to position 0, giving C, B, A.
		ContentActions.setRecipeOrdinal(shown.get(1), 1 - 1, shown, false);
		assertEquals(Arrays.asList("Order C", "Order B", "Order A"),
				titles(sf.getRecipeService().findRecipesByChapterId(chapter.getId())));
	}

	@Test
	public void deletingARecipeThenAChapterThenTheCookbookRemovesEachFromTheLibrary() {
		CookBook book = book("Delete Jobs Book");
		Folder chapter = chapter("Delete Chapter", book, 0);
		RecipeDescriptor gone = recipe("Delete Me", chapter, "beet");
		RecipeDescriptor stays = recipe("Delete Later", chapter, null);

		// deleteItem gets the full recipe and reports true; the other recipe in the chapter stays.
		assertTrue(DescriptorActions.deleteItem(sf.getRecipeService().findRecipe(gone.getId())));
		assertNull(sf.getRecipeService().findRecipe(gone.getId()));
		assertEquals(Arrays.asList("Delete Later"), titles(sf.getRecipeService().findRecipesByChapterId(chapter.getId())));

		// Deleting the chapter also removes the recipe still in it.
		assertTrue(DescriptorActions.deleteItem(chapter));
		assertNull(sf.getFolderService().findFolder(chapter.getId()));
		assertNull(sf.getRecipeService().findRecipe(stays.getId()));

		assertTrue(DescriptorActions.deleteItem(book));
		assertNull(sf.getCookBookService().findCookBook(book.getId()));
	}

	@Test
	public void deletingTheCategoryShownInTheRecipeListTakesItOffTheShelf() {
		Category category = new Category();
		category.setTitle("Delete Shown Category");
		category = sf.getCategoryService().createCategory(category, SyncOption.NO_SYNC);
		// The category is put on the shelf under Categories, so its removal can be checked there.
		ContentActions.addToBookshelf(category, "Categories", null);
		// clicking the category in the Library view shows its recipes in the recipe list
		RecipeView.selection = category;

		// the Library view's Delete (DeleteRunnable), before it refreshes Category Home
		assertTrue(DescriptorActions.deleteItem(category));
		try {
			// The removal starts from the shelf's root content type.
			ContentActions.removeFromBookshelf(category, BookshelfView.rootContentType, null);
		} catch (IllegalStateException noWorkbench) {
			// the last step refreshes the recipe view of the workbench, which tests do not start
		}

		assertNull(sf.getCategoryService().findCategory(category.getId()));
		// Ids are compared as long values because != on two Long objects compares references, not
		// numbers.
		for (Category shelved : BookshelfView.categories) {
			assertTrue(shelved.getId().longValue() != category.getId().longValue());
		}
		// Clears the static selection so that later tests do not start with the deleted category
		// shown.
		RecipeView.selection = null;
	}

	@Test
	public void reloadingACookbookWhenTheLibraryLacksAnEarlierStoredCookbookKeepsTheShelfInStoredOrder() {
		CookBook first = book("Reload Shelf First");
		first.setDisplayOrdinal(1000.0);
		// createCookBook with true saves over the stored book, here storing ordinal 1000, and 1001
		// for the second book, which puts First ahead of Second.
		sf.getCookBookService().createCookBook(first, true, SyncOption.NO_SYNC);
		CookBook second = book("Reload Shelf Second");
		second.setDisplayOrdinal(1001.0);
		sf.getCookBookService().createCookBook(second, true, SyncOption.NO_SYNC);
		// the Library holds only these two, in the wrong order; the Starter Cookbook (and any
		// cookbook another job stored since) is in the database only
		BookshelfView.cookBooks.clear();
		// Second is added first, so the shelf starts in the opposite order to the stored one.
		ContentActions.addToBookshelf(second, "Cookbook Library", null);
		ContentActions.addToBookshelf(first, "Cookbook Library", null);

		try {
			new ContentActions().reloadBookshelf(first);
		} catch (IllegalStateException noWorkbench) {
			// the last step refreshes the views of the workbench, which tests do not start
		}

		// The reload leaves only these two on the shelf, adding none of the cookbooks that exist
		// only in the database, and orders them by stored ordinal.
		assertEquals(2, BookshelfView.cookBooks.size());
		assertEquals("Reload Shelf First", BookshelfView.cookBooks.get(0).getTitle());
		assertEquals("Reload Shelf Second", BookshelfView.cookBooks.get(1).getTitle());
	}

	@Test
	public void aMenuWithALabelAndRecipesIsSavedAndPastedAsANumberedCopy() {
		MenuPlannerService menus = sf.getMenuPlannerService();
		Label label = new Label();
		label.setLabelText("Test Sunday Lunch");
		long labelId = menus.createLabel(label, SyncOption.NO_SYNC);
		// The label is filed under the same parent type that getAllLabel is asked for next.
		menus.updateLabelParentType(7L, menus.getLabel(labelId), SyncOption.NO_SYNC);
		boolean listed = false;
		for (Label l : menus.getAllLabel(7L)) {
			// |= keeps listed true once any label matches both the id and the text.
			listed |= l.getId().longValue() == labelId && "Test Sunday Lunch".equals(l.getLabelText());
		}
		assertTrue(listed);

		Folder chapter = chapter("Menu Chapter", book("Menu Book"), 0);
		RecipeDescriptor roast = recipe("Menu Roast", chapter, "lamb");
		Menu menu = new Menu();
		menu.setTitle("Test Lunch Menu");
		// A row with only a pre-qualifier, the label text, and no recipe.
		Ingredient heading = new Ingredient();
		heading.setPreQualifier("Test Sunday Lunch");
		Ingredient served = new Ingredient();
		// A row pointing at the stored recipe, under the same label text, at display order 1.
		served.setRecipeDescriptor(roast);
		served.setPreQualifier("Test Sunday Lunch");
		served.setDisplayOrder(1);
		menu.setIngredients(new ArrayList<Ingredient>(Arrays.asList(heading, served)));
		menus.upsert(menu, SyncOption.NO_SYNC);

		// Pasting a menu with no target stores a copy and returns its id.
		Long copyId = ContentActions.pasteDescriptor(menu, null, false);

		Menu copy = menus.getMenu(copyId);
		// The first copy's title gains the suffix 1; the next paste of the same menu, at the end
		// of the test, gives 2.
		assertEquals("Test Lunch Menu 1", copy.getTitle());
		assertEquals(2, copy.getIngredients().size());
		assertEquals("Test Sunday Lunch", copy.getIngredients().get(0).getPreQualifier());
		assertEquals(roast.getId(), copy.getIngredients().get(1).getRecipeDescriptor().getId());
		// The original menu keeps both of its rows.
		assertEquals(2, menus.getMenu(menu.getId()).getIngredients().size());
		assertEquals("Test Lunch Menu 2", menus.getMenu(ContentActions.pasteDescriptor(menu, null, false)).getTitle());

		// copyMenu is expected to give a menu that keeps the id of the menu passed in and the
		// recipe link, with a non-null amount on the served row.
		Menu inMemory = CookbookActions.copyMenu(copy, new ArrayList<Ingredient>(copy.getIngredients()));
		assertEquals(copyId, inMemory.getId());
		assertEquals(roast.getId(), inMemory.getIngredients().get(1).getRecipeDescriptor().getId());
		assertNotNull(inMemory.getIngredients().get(1).getAmount());
	}

	@Test
	public void duplicatingAnImportedRecipeStoresANumberedCopyWithItsIngredients() {
		Folder chapter = chapter("Duplicate Chapter", book("Duplicate Book"), 0);
		RecipeDescriptor soup = recipe("Duplicate Soup", chapter, "leek");
		RecipeEditor editor = new RecipeEditor();
		// The editor is set up from its input directly, without a workbench page.
		editor.initFromInput(new RecipeEditorInput(sf.getRecipeService().findRecipe(soup.getId()), false, null, chapter.getId()));

		// Run twice; the copy titles are expected as _copy and then _copy1.
		for (int i = 0; i < 2; i++) {
			try {
				new CopyRecipeAction(editor).run();
			} catch (IllegalStateException noWorkbench) {
				// the last step shows the copy in the bookshelf of the workbench, which tests do not start
			}
		}

		assertEquals(Arrays.asList("Duplicate Soup", "Duplicate Soup_copy", "Duplicate Soup_copy1"),
				titles(sf.getRecipeService().findRecipesByChapterId(chapter.getId())));
		// The first copy is found by title within the chapter, and its ingredient is checked
		// against the original's.
		RecipeDescriptor copy = sf.getRecipeService().findRecipesNameForGivenChapterId("Duplicate Soup_copy", chapter.getId());
		Recipe stored = sf.getRecipeService().findRecipe(copy.getId());
		assertEquals("leek", stored.getIngredients().get(0).getFood().getName());
		assertEquals("chopped", stored.getIngredients().get(0).getPostQualifier());
	}

	@Test
	public void renamingACookbookAndAChapterStoresTheNewTitlesAndRenamesTheirShelfEntries() {
		CookBook book = book("Rename Book");
		Folder chapter = chapter("Rename Chapter", book, 0);
		ContentActions.addToBookshelf(book, "Cookbook Library", null);
		// The chapter goes on the shelf under the book's entry, where it is read back at the end
		// as the book's first content.
		ContentActions.addToBookshelf(chapter, book, null);

		// CookBookEditor.saveCookBook and ChapterEditor.saveChapter on a stored book and chapter
		CookBook renamed = sf.getCookBookService().findCookBook(book.getId());
		renamed.setTitle("Rename Book Later");
		// true stores over the book with this id rather than adding one, so the old title is no
		// longer found by name.
		sf.getCookBookService().createCookBook(renamed, true, SyncOption.SYNC);
		chapter.setTitle("Rename Chapter Later");
		sf.getFolderService().updateFolder(chapter, SyncOption.SYNC);
		for (Descriptor d : Arrays.<Descriptor>asList(renamed, chapter)) {
			try {
				// updateDescriptorInShelf renames the matching shelf entry before the refresh that
				// needs the workbench.
				new CookbookActions().updateDescriptorInShelf(d);
			} catch (IllegalStateException noWorkbench) {
				// the last step refreshes the bookshelf of the workbench, which tests do not start
			}
		}

		assertEquals("Rename Book Later", sf.getCookBookService().findCookBook(book.getId()).getTitle());
		assertNull(sf.getCookBookService().findCookBookByName("Rename Book"));
		assertEquals(chapter.getId(), sf.getFolderService().findChapterByName("Rename Chapter Later", book.getId()).getId());
		// findEntry finds the renamed book's shelf entry under Cookbook Library; its first content
		// is the chapter added above.
		CookBook shelved = (CookBook) BookshelfView.findEntry(renamed, "Cookbook Library");
		assertEquals("Rename Book Later", shelved.getTitle());
		assertEquals("Rename Chapter Later", ((Folder) shelved.getContent().get(0)).getTitle());
	}

	@Test
	public void sortingChaptersAndRecipesByTitleStoresTheNewOrder() {
		CookBook book = book("Sort Jobs Book");
		Folder zucchini = chapter("Sort Zucchini", book, 0);
		// Mixed-case titles and ordinals 0 to 2 start the chapters out of title order.
		chapter("sort apple", book, 1);
		chapter("Sort Mango", book, 2);
		recipe("Sort Rye", zucchini, null);
		recipe("sort bun", zucchini, null);
		recipe("Sort Naan", zucchini, null);

		// CookBookEditor's sort buttons: titles in collator order, renumbered, then stored
		List<Folder> chapters = new ArrayList<Folder>(sf.getFolderService().<Collection<Folder>>findAllFoldersWithParent(book.getId()));
		// The expected order shows that case is ignored: String.compareTo would put both "Sort"
		// titles before "sort apple", since 'S' is 83 and 's' is 115.
		Collections.sort(chapters, new ContentTitleComparator());
		for (int k = 0; k < chapters.size(); k++) {
			// Positions 0, 1 and 2 in sorted order become the new ordinals, and each chapter is
			// stored.
			chapters.get(k).setDisplayOrdinal((double) k);
			sf.getFolderService().updateFolder(chapters.get(k), SyncOption.SYNC);
		}
		List<RecipeDescriptor> recipes = sf.getRecipeService().findRecipesByChapterId(zucchini.getId());
		Collections.sort(recipes, new ContentTitleComparator());
		for (int k = 0; k < recipes.size(); k++) {
			recipes.get(k).setDisplayOrdinal((double) k);
			sf.getRecipeService().updateRecipeDescriptor(recipes.get(k), SyncOption.SYNC);
		}

		List<Folder> stored = new ArrayList<Folder>(sf.getFolderService().<Collection<Folder>>findAllFoldersWithParent(book.getId()));
		// Read back and sorted by ordinal, so the check sees the stored order and not the list
		// sorted above.
		Collections.sort(stored, new ContentDisplayOrdinalComparator());
		List<String> chapterTitles = new ArrayList<String>();
		for (Folder f : stored) {
			chapterTitles.add(f.getTitle());
		}
		assertEquals(Arrays.asList("sort apple", "Sort Mango", "Sort Zucchini"), chapterTitles);
		// findRecipesByChapterId is read in display order here, as the ordering test also relies
		// on.
		assertEquals(Arrays.asList("sort bun", "Sort Naan", "Sort Rye"),
				titles(sf.getRecipeService().findRecipesByChapterId(zucchini.getId())));
	}
}
