package com.taldelin.dralevia.ui.ingredients;

import com.taldelin.dralevia.core.model.Ingredient;

/**
 * An ingredient of the example recipe offered for a new recipe. It is an ordinary ingredient
 * that the ingredient table draws grayed, so the user can tell the example apart from what he
 * typed himself.
 */
public class EditableIngredient extends Ingredient {
}
