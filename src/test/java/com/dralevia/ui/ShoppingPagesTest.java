/*
 * Stores a recipe with one ingredient, builds its shopping list with
 * ShoppingAndNutritionEditor.loadShoppingList, hands the list to EditorManager and fetches pages
 * that show it. The first test checks the shopping list and both nutrition pages for the recipe
 * title, the ingredient text and the action calls the pages carry. The second writes the store's
 * product file and a postal code preference before building the list, then checks that the store
 * page pairs the milk item with that product. Every page is requested only after setShoppingList.
 */
package com.dralevia.ui;

import static com.dralevia.ui.LibraryPagesTest.assertHas;
import static com.dralevia.ui.LibraryPagesTest.get;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.eclipse.ui.PlatformUI;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.ShoppingList;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.StandIns;
import com.taldelin.dralevia.ui.TestRuntime;
import com.taldelin.dralevia.ui.callbacks.ContentActions;
import com.taldelin.dralevia.ui.editors.ShoppingAndNutritionEditor;
import com.taldelin.dralevia.ui.support2.EditorManager;

/**
 * The shopping list and nutrition pages show the list the shopping editor built from a recipe; the
 * grocery store's page shows the store's products matched to its items.
 */
@RunWith(TestRuntime.class)
public class ShoppingPagesTest {

	@Test
	public void shoppingListAndNutritionPagesShowTheEditorsList() throws Exception {
		StandIns.start();
		ServiceFactory sf = ServiceFactory.getInstance();
		CookBook book = new CookBook();
		book.setTitle("Shopping Pages Book");
		long bookId = sf.getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC);
		Folder chapter = new Folder();
		chapter.setTitle("Shopping Pages Chapter");
		Long chapterId = sf.getFolderService().createFolder(chapter, bookId, SyncOption.NO_SYNC);
		Recipe draft = new Recipe();
		draft.setTitle("Shopping Pages Rice Pilaf");
		draft.setId(0L);
		draft.setServes(4);
		Ingredient rice = new Ingredient();
		Amount amount = new Amount();
		amount.setQuantityString("3");
		// The amount gets both its text and the quantity parsed from the same "3".
		amount.setQuantity(Amount.parseQuantity("3"));
		Unit cups = new Unit();
		cups.setName("cups");
		amount.setUnit(cups);
		rice.setAmount(amount);
		Food food = new Food();
		food.setName("basmati rice");
		rice.setFood(food);
		draft.setIngredients(Collections.singletonList(rice));
		Long recipeId = ContentActions.addRecipeToFolder(draft, chapterId);

		// what the shopping editor does for a recipe: build the list, hand it to EditorManager
		ShoppingList list = new ShoppingAndNutritionEditor().loadShoppingList(sf.getRecipeService().findRecipe(recipeId), null);
		EditorManager.getInstance().setShoppingList(list);

		assertHas(get("/shop-list"), "Shopping Pages Rice Pilaf", "basmati rice", "cups", "call('_refreshShoppingList')",
				"call('_action', 'SETTINGS')");
		assertHas(get("/nutrition"), "Nutrition Facts: Shopping Pages Rice Pilaf", "call('_refreshNutrition')");
		assertHas(get("/nutrition-menu"), "Nutrition Facts: Shopping Pages Rice Pilaf");
	}

	@Test
	public void storePageShowsTheStoresProductForAnItem() throws Exception {
		File store = StandIns.start();
		// the store's products (the stand-in of the store's search)
		new File(store, "grocery").mkdirs();
		// The single product's partNumber P7 is expected back in a data-part attribute, and its
		// brand and item names in the form brand [item].
		Files.write(new File(store, "grocery/products.json").toPath(), ("[{\"partNumber\":\"P7\",\"itemNumber\":\"7\","
				+ "\"brandName\":\"Dairy Hill milk\",\"itemName\":\"Whole Milk 1 gal\",\"price\":\"3.99\",\"imageURL\":\"\"}]")
				.getBytes(StandardCharsets.UTF_8));
		// A postal code is set in the preferences before the list and store page are built.
		PlatformUI.getPreferenceStore().setValue("mygofer_zip", "84101");
		ServiceFactory sf = ServiceFactory.getInstance();
		CookBook book = new CookBook();
		book.setTitle("Store Page Book");
		long bookId = sf.getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC);
		Folder chapter = new Folder();
		chapter.setTitle("Store Page Chapter");
		Long chapterId = sf.getFolderService().createFolder(chapter, bookId, SyncOption.NO_SYNC);
		Recipe draft = new Recipe();
		draft.setTitle("Store Page Cocoa");
		draft.setId(0L);
		Ingredient milk = new Ingredient();
		Amount amount = new Amount();
		amount.setQuantityString("2");
		amount.setQuantity(Amount.parseQuantity("2"));
		milk.setAmount(amount);
		// the starter food milk, whose brand is "milk"
		milk.setFood(sf.getIngredientService().findFoodByName("milk").get(0));
		draft.setIngredients(Collections.singletonList(milk));
		Long recipeId = ContentActions.addRecipeToFolder(draft, chapterId);

		// As in the first test, the list is built from the stored recipe and handed over before
		// the page request.
		ShoppingList list = new ShoppingAndNutritionEditor().loadShoppingList(sf.getRecipeService().findRecipe(recipeId), null);
		EditorManager.getInstance().setShoppingList(list);

		assertHas(get("/mygofer-shop-list"), "Store Page Cocoa", "Dairy Hill milk [Whole Milk 1 gal]", "data-part=\"P7\"");
	}
}
