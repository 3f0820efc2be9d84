package com.taldelin.dralevia.ui.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.TestRuntime;

/**
 * The start-up validation (StartupController.validateDatabase runs it in a progress dialog once the
 * library has a cookbook): every table the program needs is there and readable, and the food data
 * tables have rows.
 */
@RunWith(TestRuntime.class)
public class DatabaseValidatorTest {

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
		calories.setId(1L);
		Nutrient nutrient = new Nutrient();
		nutrient.setType(calories);
		nutrient.setQuantityString("150");
		brand.setNutrients(new ArrayList<Nutrient>(Collections.singletonList(nutrient)));
		sf.getBrandService().createBrand(brand, SyncOption.NO_SYNC);

		// validation runs off the UI thread and reports through dialogs on it
		FutureTask<Boolean> validation = new FutureTask<Boolean>(() -> DatabaseValidator.getInstance().validateDb(null));
		new Thread(validation).start();
		Display display = Display.getDefault();
		List<String> dialogs = new ArrayList<String>();
		while (!validation.isDone()) {
			for (Shell s : display.getShells()) {
				if (s.isVisible()) {
					dialogs.add(s.getText() + ": " + texts(s));
					s.close();
				}
			}
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
		assertTrue(dialogs.toString(), validation.get());
		assertEquals(0, dialogs.size());
	}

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
