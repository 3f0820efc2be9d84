package com.taldelin.cloud.services.capture.parser;

import com.taldelin.cloud.model.capture.Recipe;

/**
 * Splits the ingredient lines of a captured recipe into their parts.
 */
public interface IngredientParsingService {

	/** Fills quantity, units, prefix, ingredient and suffix of each ingredient from its full text. */
	void parseIngredients(Recipe recipe);
}
