package com.taldelin.dralevia.ui.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Nutrient;
import com.taldelin.dralevia.core.model.NutrientType;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.impl.Datastore;
import com.taldelin.dralevia.core.util.adjust.ShopList;
import com.taldelin.dralevia.ui.TestRuntime;

/**
 * The start-up validation (StartupController.validateDatabase runs it in a progress dialog once the
 * library has a cookbook): every table the program needs is there and readable, and the food data
 * tables have rows.
 */
@RunWith(TestRuntime.class)
public class DatabaseValidatorTest {

	/**
	 * A library with a recipe and a brand that has nutrients must validate with no dialog opening.
	 */
	@Test
	public void libraryWithRecipesAndFoodDataPassesWithoutAnErrorDialog() throws Exception {
		ServiceFactory sf = ServiceFactory.getInstance();
		CookBook book = new CookBook();
		book.setTitle("Validated " + System.nanoTime());
		long bookId = sf.getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC);
		Folder chapter = new Folder();
		chapter.setTitle("Porridge");
		Long chapterId = sf.getFolderService().createFolder(chapter, bookId, SyncOption.NO_SYNC);
		Recipe recipe = new Recipe();
		recipe.setTitle("Oat Porridge");
		Ingredient oats = new Ingredient();
		Amount amount = new Amount();
		amount.setQuantityString("1");
		Unit cup = new Unit();
		cup.setName("cup");
		amount.setUnit(cup);
		oats.setAmount(amount);
		Food food = new Food();
		food.setName("rolled oats");
		oats.setFood(food);
		recipe.setIngredients(new ArrayList<Ingredient>(Collections.singletonList(oats)));
		sf.getRecipeService().createRecipe(recipe, sf.getFolderService().findFolder(chapterId), SyncOption.NO_SYNC);
		Brand brand = new Brand();
		brand.setName("Mill Oats");
		NutrientType calories = new NutrientType();
		// Only the id is set. The type itself is not loaded from the database.
		calories.setId(1L);
		Nutrient nutrient = new Nutrient();
		nutrient.setType(calories);
		nutrient.setQuantityString("150");
		brand.setNutrients(new ArrayList<Nutrient>(Collections.singletonList(nutrient)));
		sf.getBrandService().createBrand(brand, SyncOption.NO_SYNC);

		assertValidatesWithoutDialogs();
	}

	/**
	 * A new workspace gets the starter database of the core bundle (DatabaseValidator.createNewDatabase,
	 * run by the Datastore on first use): it passes validation, its cookbook, recipe and food data read
	 * back through the services, and its units convert into each other.
	 */
	@Test
	public void newWorkspaceStartsFromTheStarterDatabaseAndPassesValidation() throws Exception {
		File workspace = Files.createTempDirectory("starter").toFile();
		// The datastore is closed before the property changes so the next access opens the new
		// workspace.
		Datastore.close();
		System.setProperty(Datastore.WORKSPACE_PROPERTY, workspace.getPath());
		Field instance = DatabaseValidator.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null); // a new start: the validator takes the new workspace's connection
		try {
			ServiceFactory sf = ServiceFactory.getInstance();
			CookBook book = sf.getCookBookService().findCookBookByName("Starter Cookbook");
			// The starter database has exactly one cookbook.
			assertEquals(Integer.valueOf(1), sf.getCookBookService().findCookBookCount());
			RecipeDescriptor pancakes = sf.getRecipeService().findRecipeByName("Pancakes").get(0);
			assertEquals(book.getId(), sf.getCookBookService().findCookBookDescriptorByChapter(pancakes.getParentId()).getId());
			Recipe recipe = sf.getRecipeService().findRecipe(pancakes.getId());
			assertEquals(7, recipe.getIngredients().size());
			// its descriptors have their state rows: the second start needs no migration (and no restart)
			assertTrue(sf.getDatastoreMigrationService().isMigrated());
			// its recipe page needs a theme: the starter recipe has "Classic", as one made in the program would
			assertEquals("Classic", sf.getThemeService().getThemeForDescriptor(pancakes.getId()).getDisplayName());
			Food flour = sf.getIngredientService().findFoodByName("all-purpose flour").get(0);
			List<String> nutrients = new ArrayList<String>();
			for (Nutrient n : sf.getBrandService().findBrand(flour.getDefaultBrand().getId()).getNutrients()) {
				nutrients.add(n.getType().getId() + "=" + n.getQuantityString());
			}
			// Entries are written as "type id=quantity", and on failure the message shows them
			// all.
			assertTrue(nutrients.toString(), nutrients.contains("1=110") && nutrients.contains("8=23"));
			Amount eighthCup = new Amount();
			eighthCup.setQuantityString("1/8");
			eighthCup.setUnit(sf.getUnitsService().findUnitByName("cup").get(0));
			Amount adjusted = new ShopList().adjustServings(eighthCup);
			// 1/8 cup is 2 tablespoons, at 16 tablespoons to the cup.
			assertEquals("2 tablespoon", adjusted.getQuantityString() + " " + adjusted.getUnit().getName());
			assertValidatesWithoutDialogs();
		} finally {
			// The default workspace is restored and the validator singleton is cleared, so later
			// tests get one bound to the default connection.
			Datastore.close();
			System.clearProperty(Datastore.WORKSPACE_PROPERTY);
			instance.set(null, null);
		}
	}

	/**
	 * Fails if validation returns false or if any dialog opened while it ran.
	 */
	private static void assertValidatesWithoutDialogs() throws Exception {
		// validation runs off the UI thread and reports through dialogs on it; they are noted and closed
		FutureTask<Boolean> validation = new FutureTask<Boolean>(() -> DatabaseValidator.getInstance().validateDb(null));
		Display display = Display.getDefault();
		List<String> dialogs = new ArrayList<String>();
		// This reschedules itself every 50 ms. It notes each visible shell's title and labels,
		// then closes the shell so a dialog cannot hold up validation.
		Runnable closer = new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					if (s.isVisible()) {
						dialogs.add(s.getText() + ": " + texts(s));
						s.close();
					}
				}
				display.timerExec(50, this);
			}
		};
		display.timerExec(50, closer);
		new Thread(validation).start();
		// The UI thread keeps dispatching events so that dialogs the validation thread opens on it
		// can run. Otherwise the two threads would wait on each other.
		while (!validation.isDone()) {
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
		// A delay of -1 cancels the closer timer.
		display.timerExec(-1, closer);
		assertTrue(dialogs.toString(), validation.get());
		assertEquals(0, dialogs.size());
	}

	/**
	 * Collects label texts from nested composites as well.
	 */
	private static String texts(Composite c) {
		StringBuilder b = new StringBuilder();
		for (Control child : c.getChildren()) {
			if (child instanceof Label) {
				b.append(((Label) child).getText()).append(' ');
			} else if (child instanceof Composite) {
				b.append(texts((Composite) child));
			}
		}
		return b.toString();
	}
}
