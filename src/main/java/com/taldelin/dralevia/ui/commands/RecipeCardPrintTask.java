/*
 * Turns one recipe into the text blocks of a recipe card and stores RecipeCardSplitter's result in
 * the static PrintCCR.recipeCardData, where later readers find it. Missing text fields become
 * empty strings, description and instructions pass through PrintCCR.formatText, and each
 * ingredient goes through PrintCCR.formatIngredient with the metric flag.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.fop.ApacheFopPDFConverter;
import com.taldelin.dralevia.fop.RecipeCardSplitter;

import java.util.ArrayList;
import java.util.List;

import org.apache.fop.apps.FOPException;

class RecipeCardPrintTask implements Runnable {
	private final Recipe recipe;
	private final boolean metric;
	private final double cardWidth;
	private final double cardHeight;
	private final double marginLeft;
	private final double marginTop;
	private final int columns;
	private final boolean showPhotos;
	private final int fontSize;
	private final int lineSpacing;
	private final boolean landscape;
	
	RecipeCardPrintTask(final Recipe recipe, final boolean metric, final double cardWidth, final double cardHeight,
			final double marginLeft, final double marginTop, final int columns, final boolean showPhotos,
			final int fontSize, final int lineSpacing, final boolean landscape) {
		this.recipe = recipe;
		this.metric = metric;
		this.cardWidth = cardWidth;
		this.cardHeight = cardHeight;
		this.marginLeft = marginLeft;
		this.marginTop = marginTop;
		this.columns = columns;
		this.showPhotos = showPhotos;
		this.fontSize = fontSize;
		this.lineSpacing = lineSpacing;
		this.landscape = landscape;
	}

	
	@Override
	public void run() {
		try {
			// Null title, description and instructions are replaced with empty strings before
			// formatting and splitting.
			String title = (recipe.getTitle() != null) ? recipe.getTitle() : "";
			String description = (recipe.getDescription() != null) ? recipe.getDescription() : "";
			description = PrintCCR.formatText(description, null);
			List<String> ingList = new ArrayList<String>();
			// Copying the ingredients into a new list lets the loop walk a snapshot, in the
			// collection's own order.
			List<Ingredient> ingObjList = new ArrayList<Ingredient>(recipe.getIngredients());
			for (Ingredient ingredient : ingObjList) {
				ingList.add(PrintCCR.formatIngredient(ingredient, this.metric));
			}

			String[] ingredients = ingList.toArray(new String[]{});
			String instructions = (recipe.getInstructions() != null) ? recipe.getInstructions() : "";
			instructions = PrintCCR.formatText(instructions, null);
			// Yield gets a label only when present: "4 cups" becomes "Yield: 4 cups", while null
			// or empty gives an empty string.
			String yield =  (recipe.getYield() != null && !recipe.getYield().isEmpty()) ? "Yield: " + recipe.getYield() : "";
			String times = "";
			if (recipe.getPrepTimeString() != null && !recipe.getPrepTimeString().isEmpty()) {
				times = "Prep Time: " + recipe.getPrepTimeString();
			}
			
			if (recipe.getCookTimeString() != null && !recipe.getCookTimeString().isEmpty()) {
				// The two-space separator goes in only when a prep time exists: prep "10 min" and
				// cook "1 hr" give "Prep Time: 10 min  Cook Time: 1 hr", while cook alone gives
				// "Cook Time: 1 hr".
				if (!times.isEmpty()) {
					times = times + "  ";
				}
				times += "Cook Time: " + recipe.getCookTimeString();
			}
			PrintCCR.recipeCardData = RecipeCardSplitter.getInstance().splitRecipe(title, description, ingredients, instructions,
					times, yield, FileLocations.WORKSPACE_FOLDER_PATH, recipe.getServes(), cardWidth, cardHeight,
					marginLeft, marginTop, columns, showPhotos, 0.0, 0.0, fontSize, lineSpacing, landscape, ApacheFopPDFConverter.backgroundImageFileName);
			
			
		} catch (FOPException e) {
			// After a FOPException the static card data keeps whatever value it held before.
			e.printStackTrace();
		}

	}
	
	
}
