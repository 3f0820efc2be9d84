package com.taldelin.dralevia.ui.ingredients;

import com.taldelin.dralevia.core.model.Recipe;

/**
 * The example recipe offered for the first new recipes of a run (see
 * RecipeHelper.createNewRecipe()). It is an ordinary recipe; its ingredients are
 * {@link EditableIngredient}s.
 */
public class EditableRecipe extends Recipe {
}
