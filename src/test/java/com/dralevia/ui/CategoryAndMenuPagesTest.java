/*
 * Builds a book, a chapter and one recipe through the services, then fetches each grouping page
 * and checks by substring that the recipe and its open calls appear. A category is created and
 * given the recipe, and the recently viewed smart folder is filled by recording one view. A menu
 * is saved, then handed to EditorManager with a small tree, and its page is only fetched after
 * both are in place. The page requests and checks come from LibraryPagesTest's get and assertHas.
 */
package com.dralevia.ui;

import static com.dralevia.ui.LibraryPagesTest.assertHas;
import static com.dralevia.ui.LibraryPagesTest.get;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.StandIns;
import com.taldelin.dralevia.ui.TestRuntime;
import com.taldelin.dralevia.ui.callbacks.ContentActions;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.ingredients.SmartFolderManager;
import com.taldelin.dralevia.ui.model.MenuTreeParent;

/** The category, smart folder and menu pages (home page of each kind and one item) on data the test makes. */
@RunWith(TestRuntime.class)
public class CategoryAndMenuPagesTest {

	@Test
	public void categorySmartFolderAndMenuPagesListTheirRecipes() throws Exception {
		StandIns.start();
		ServiceFactory sf = ServiceFactory.getInstance();
		CookBook book = new CookBook();
		book.setTitle("Grouping Test Book");
		long bookId = sf.getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC);
		Folder chapter = new Folder();
		chapter.setTitle("Grouping Test Chapter");
		Long chapterId = sf.getFolderService().createFolder(chapter, bookId, SyncOption.NO_SYNC);
		Recipe draft = new Recipe();
		draft.setTitle("Grouping Test Pesto Pasta");
		draft.setId(0L);
		Long recipeId = ContentActions.addRecipeToFolder(draft, chapterId);
		Recipe recipe = sf.getRecipeService().findRecipe(recipeId);

		Category category = new Category();
		category.setTitle("Grouping Test Quick Meals");
		// createCategory returns the stored category, whose id both the home page's open call and
		// the cid parameter must carry.
		category = sf.getCategoryService().createCategory(category, SyncOption.NO_SYNC);
		sf.getCategoryService().addRecipeToCategory(recipe, category, null, null, SyncOption.NO_SYNC);
		assertHas(get("/categoryhome-editor"), "Grouping Test Quick Meals", "'_openEditor', 9, '" + category.getId() + "'");
		assertHas(get("/category-editor?cid=" + category.getId()), "Grouping Test Quick Meals", "Grouping Test Pesto Pasta",
				"http://localhost:5918/openrecipe?rid=" + recipeId, "'_openEditor', 7, '" + recipeId + "', 'view'");

		// opening a recipe puts it in the recently viewed smart folder
		SmartFolderManager.getInstance().updateRecentlyViewed(recipe);
		Category recent = sf.getCategoryService().findSmartFolderByName("Recently Viewed Recipes");
		assertHas(get("/smartfolderhome-editor"), "Recently Viewed Recipes", "'_openEditor', 16, '" + recent.getId() + "'");
		// The smart folder page is addressed by its title, URL-encoded, so each space goes out as
		// a plus sign.
		assertHas(get("/smartfolder-editor?title=" + URLEncoder.encode("Recently Viewed Recipes", "utf-8")), "Grouping Test Pesto Pasta",
				"'_openEditor', 7, '" + recipeId + "', 'view'");

		Menu menu = new Menu();
		menu.setTitle("Grouping Test Sunday Lunch");
		// upsert returns the saved menu; its id is what the home page's open link and the page's
		// mid parameter use.
		menu = sf.getMenuPlannerService().upsert(menu, SyncOption.NO_SYNC);
		assertHas(get("/menuhome-editor"), "Grouping Test Sunday Lunch", "http://localhost:5918/openmenu?mid=" + menu.getId(),
				"'_openEditor', 11, '" + menu.getId() + "'");
		// the menu planner hands the open menu and its tree (days, their meals, the meals' recipes and foods) to the page
		MenuTreeParent day = new MenuTreeParent("Sunday");
		MenuTreeParent meal = new MenuTreeParent("Midday");
		MenuTreeParent dish = new MenuTreeParent(recipe.getTitle());
		// Only this node is flagged as a recipe and given the recipe id, so only it is expected as
		// an open-editor call; the milk line is a plain child and is checked only as text.
		dish.setRecipe(true);
		dish.setRecipeid(recipeId);
		meal.addChild(dish);
		meal.addChild(new MenuTreeParent("2 cups milk"));
		day.addChild(meal);
		EditorManager.getInstance().putMenu(menu.getId(), menu);
		// The tree is one day holding one meal holding two children, set after putMenu and before
		// the page is requested.
		EditorManager.getInstance().setMenuTree(java.util.Collections.singletonList(day));
		assertHas(get("/menu-editor?mid=" + menu.getId()), "Grouping Test Sunday Lunch", "Sunday", "Midday", "Grouping Test Pesto Pasta",
				"'_openEditor', 7, '" + recipeId + "', 'view'", "2 cups milk");
	}
}
