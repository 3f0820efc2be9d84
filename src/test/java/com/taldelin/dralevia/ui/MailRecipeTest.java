package com.taldelin.dralevia.ui;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.taldelin.dralevia.core.model.AbstractDescriptor;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.ui.support2.RecipeHelper;

/** The text of the e-mail for a recipe open in the recipe editor. */
@RunWith(TestRuntime.class)
public class MailRecipeTest {

	@Test
	public void aRecipeOpenInTheEditorIsMailedWithItsIngredientRows() {
		Recipe recipe = new Recipe();
		recipe.setTitle("Editor Leek Soup");
		recipe.setInstructions("Simmer gently.");
		Ingredient leek = new Ingredient();
		Food food = new Food();
		food.setName("leek");
		leek.setFood(food);
		leek.setPostQualifier("sliced");
		// the editor holds its rows without the trailing empty one
		List<Ingredient> rows = new ArrayList<Ingredient>(Arrays.asList(leek, new Ingredient()));
		recipe.setIngredients(RecipeHelper.trimIngredients(rows, false));

		String text = new MailRecipe().getRecipesToMail(
				new ArrayList<AbstractDescriptor>(Arrays.<AbstractDescriptor>asList(recipe)), new NullProgressMonitor(), "");

		assertTrue(text, text.contains("Editor Leek Soup"));
		assertTrue(text, text.contains("leek sliced"));
		assertTrue(text, text.contains("Simmer gently."));
	}
}
