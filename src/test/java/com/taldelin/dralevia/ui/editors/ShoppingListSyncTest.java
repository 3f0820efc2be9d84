/*
 * Two tests run the shopping list editor's sync against a cloud store kept in the local directory
 * that StandIns.start returns. Each test creates an account, routes it to that directory with
 * CloudRoute.activate, builds a list with loadShoppingList and fires ShoppingSyncButtonListener
 * with a null event. The first test reads the JSON record files written for the account and checks
 * the list that was sent. The second switches the Datastore to a second workspace to act as
 * another computer and syncs there. It then switches back with useWorkspace, runs an incremental
 * sync and checks what loadShoppingList returns. useWorkspace closes the Datastore before changing
 * the workspace property.
 */
package com.taldelin.dralevia.ui.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.math.Fraction;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.ShoppingListItem;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncLease;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.core.service.impl.Datastore;
import com.taldelin.dralevia.core.sync.SyncDirection;
import com.taldelin.dralevia.core.sync.SyncKind;
import com.taldelin.dralevia.core.sync.SyncType;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.sync.model.SyncContext;
import com.taldelin.dralevia.ui.StandIns;
import com.taldelin.dralevia.ui.TestRuntime;

import standin.CloudRoute;

/** The Sync button of the shopping list editor sends the list to the cloud account. */
@RunWith(TestRuntime.class)
public class ShoppingListSyncTest {

	@Test
	public void shoppingListOfARecipeIsSentToTheCloudAccount() throws Exception {
		File store = StandIns.start();
		SyncService ss = ServiceFactory.getInstance().getSyncService();
		CloudAccount a = new CloudAccount();
		// nanoTime makes the address, and later the recipe title, unique, so records left in the
		// same store by earlier runs don't match.
		a.setEmailAddress("shopper" + System.nanoTime() + "@mail.example");
		a.setPasswordPlainText("Carrots&Leeks3");
		ss.createAccount(a);
		// The account's cloud traffic is routed to the store directory before login.
		CloudRoute.activate(store, a.getEmailAddress());
		CloudAccount in = ss.login(a.getEmailAddress(), "Carrots&Leeks3", false);

		Recipe recipe = new Recipe();
		recipe.setTitle("Rye Loaf " + System.nanoTime());
		Food flour = new Food();
		flour.setName("rye flour");
		// The food and the unit are not stored; the list is built from the in-memory recipe only.
		Unit cup = new Unit();
		cup.setName("cup");
		Amount amount = new Amount();
		// Both the Fraction and the string form of 3 are set.
		amount.setQuantity(Fraction.getFraction(3, 1));
		amount.setQuantityString("3");
		amount.setUnit(cup);
		Ingredient ingredient = new Ingredient();
		ingredient.setFood(flour);
		ingredient.setAmount(amount);
		List<Ingredient> ingredients = new ArrayList<Ingredient>();
		ingredients.add(ingredient);
		recipe.setIngredients(ingredients);

		ShoppingAndNutritionEditor editor = new ShoppingAndNutritionEditor();
		editor.loadShoppingList(recipe, new NullProgressMonitor());
		// getDefault creates the default Display if there is none, before the listener runs.
		Display.getDefault();
		// The listener gets no event object, only the editor with its loaded list.
		new ShoppingSyncButtonListener(editor).widgetSelected(null);

		JsonObject sent = null;
		// Records are files under cloud/records/<account id>; listFiles gives null when the folder
		// is missing, which the loop turns into no files and a failing assertNotNull.
		File[] records = new File(store, "cloud/records/" + in.getAccountId()).listFiles();
		for (File f : records == null ? new File[0] : records) {
			JsonObject r = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8))
					.getAsJsonObject();
			// A record matches on its kind and on the recipe's unique title in its data.
			if ("shoppinglist".equals(r.get("kind").getAsString())
					&& recipe.getTitle().equals(r.getAsJsonObject("data").get("title").getAsString())) {
				sent = r.getAsJsonObject("data");
			}
		}
		assertNotNull("the shopping list was not sent", sent);
		List<String> names = new ArrayList<String>();
		for (JsonElement item : sent.getAsJsonArray("items")) {
			names.add(item.getAsJsonObject().get("itemName").getAsString());
		}
		// The flour has no brand, so it is listed under the Other header, which comes first.
		assertEquals("[Other, rye flour]", names.toString());
	}

	/**
	 * Item names in list order, so a whole list can be compared as one string.
	 */
	private static List<String> names(List<ShoppingListItem> items) {
		List<String> names = new ArrayList<String>();
		for (ShoppingListItem item : items) {
			names.add(item.getItemName());
		}
		return names;
	}

	private static void useWorkspace(File workspace) {
		// The Datastore is closed first so the next service call opens it at the new location;
		// null removes the property and goes back to the default workspace.
		Datastore.close();
		if (workspace == null) {
			System.clearProperty(Datastore.WORKSPACE_PROPERTY);
		} else {
			System.setProperty(Datastore.WORKSPACE_PROPERTY, workspace.getPath());
		}
	}

	/** A list synced on another computer is shown here, once, when the list of its recipe is made after a sync. */
	@Test
	public void shoppingListSyncedOnAnotherComputerIsShownForItsRecipe() throws Exception {
		File store = StandIns.start();
		SyncService ss = ServiceFactory.getInstance().getSyncService();
		CloudAccount a = new CloudAccount();
		a.setEmailAddress("lists" + System.nanoTime() + "@mail.example");
		a.setPasswordPlainText("Carrots&Leeks3");
		ss.createAccount(a);
		CloudRoute.activate(store, a.getEmailAddress());
		Recipe recipe = new Recipe();
		recipe.setTitle("Leek Soup " + System.nanoTime());
		// An empty ingredient list, so the list made on either computer holds only hand-added
		// items.
		recipe.setIngredients(new ArrayList<Ingredient>());
		Display.getDefault();

		// the other computer adds an item by hand and syncs the list
		try {
			// A fresh temporary directory serves as the second computer's workspace; the finally
			// block restores the default one even if the sync there fails.
			useWorkspace(Files.createTempDirectory("computer2").toFile());
			ss.login(a.getEmailAddress(), "Carrots&Leeks3", false);
			ShoppingAndNutritionEditor there = new ShoppingAndNutritionEditor();
			there.loadShoppingList(recipe, new NullProgressMonitor());
			ShoppingListItem towels = new ShoppingListItem();
			towels.setItemName("paper towels");
			towels.setUseradded(true);
			// The item goes straight into the editor's list, marked user-added, before the sync
			// sends it.
			there.shoppingList.getItems().add(towels);
			new ShoppingSyncButtonListener(there).widgetSelected(null);
		} finally {
			useWorkspace(null);
		}

		// Logging in again on the default workspace; the sync lease is held around the sync and
		// released after the context is reset, both in the finally block.
		CloudAccount in = ss.login(a.getEmailAddress(), "Carrots&Leeks3", false);
		SyncLease lease = ss.requestSyncLease();
		try {
			SyncContext context = SyncContext.initialize(in, lease, new NullProgressMonitor(), SyncType.INCREMENTAL,
					SyncDirection.BOTH, SyncKind.OPTIMIZED);
			// An incremental sync in both directions brings the other computer's list down.
			assertTrue(ss.incrementalSync(context).isSuccess());
		} finally {
			SyncContext.reset();
			ss.releaseSyncLease(lease);
		}
		ShoppingAndNutritionEditor here = new ShoppingAndNutritionEditor();
		// The first list made for the recipe after the sync holds the synced item; a second call
		// on the same editor returns an empty list.
		assertEquals("[paper towels]", names(here.loadShoppingList(recipe, new NullProgressMonitor()).getItems()).toString());
		assertEquals("[]", names(here.loadShoppingList(recipe, new NullProgressMonitor()).getItems()).toString());
	}
}
