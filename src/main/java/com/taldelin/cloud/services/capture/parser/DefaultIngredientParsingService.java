/*
 * Fills each ingredient's quantity, prefix, units, ingredient and suffix by peeling those parts
 * off the front of its trimmed full text in that order, then splitting what remains at its first
 * comma. Unit words come from the persistence service once, on first use, and are tried longest
 * first.
 */
package com.taldelin.cloud.services.capture.parser;

import com.google.inject.Inject;
import com.taldelin.cloud.model.capture.Ingredient;
import com.taldelin.cloud.model.capture.Recipe;
import com.taldelin.cloud.persistence.capture.CapturePersistenceService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses an ingredient line "quantity [(size)] [units] ingredient[, suffix]", for example
 * "1 1/2 cups brown sugar, packed" or "1 (8 ounce) package cream cheese, softened". Quantities are
 * whole numbers, decimals, fractions, mixed numbers and ranges ("2-3"); units are the words the
 * persistence service knows (longest match first, a trailing period ignored).
 */
public class DefaultIngredientParsingService implements IngredientParsingService {

	/**
	 * Mixed numbers are tried before plain fractions and whole or decimal numbers, so "1 1/2" is
	 * taken whole rather than as "1". An optional second number after "-" or "to" makes a range,
	 * stored as "2-3" for both "2-3" and "2 to 3".
	 */
	private static final Pattern QUANTITY = Pattern.compile(
			"^((?:\\d+\\s+\\d+/\\d+)|(?:\\d+/\\d+)|(?:\\d+(?:\\.\\d+)?))(?:\\s*(?:-|to)\\s*((?:\\d+\\s+\\d+/\\d+)|(?:\\d+/\\d+)|(?:\\d+(?:\\.\\d+)?)))?\\s*");

	private static final Pattern SIZE = Pattern.compile("^(\\([^)]*\\))\\s*");

	private final CapturePersistenceService persistence;

	/**
	 * Null until units() first runs.
	 */
	private List<String> units;

	@Inject
	public DefaultIngredientParsingService(CapturePersistenceService persistence) {
		this.persistence = persistence;
	}

	@Override
	public void parseIngredients(Recipe recipe) {
		if (recipe == null) {
			return;
		}
		for (Ingredient ingredient : recipe.getIngredients()) {
			parse(ingredient);
		}
	}

	/**
	 * For "1 1/2 cups brown sugar, packed" with "cups" known, this gives quantity "1 1/2", units
	 * "cups", ingredient "brown sugar" and suffix "packed". A null full text leaves the ingredient
	 * untouched, and parts not found are never set.
	 */
	void parse(Ingredient ingredient) {
		String text = ingredient.getIngredientFulltext();
		if (text == null) {
			return;
		}
		String rest = text.trim();

		Matcher q = QUANTITY.matcher(rest);
		if (q.find() && q.end() > 0) {
			String quantity = q.group(1).trim();
			if (q.group(2) != null) {
				quantity = quantity + "-" + q.group(2).trim();
			}
			ingredient.setQuantity(quantity);
			rest = rest.substring(q.end());
		}

		Matcher s = SIZE.matcher(rest);
		if (s.find()) {
			ingredient.setIngredientPrefix(s.group(1));
			rest = rest.substring(s.end());
		}

		String lower = rest.toLowerCase(Locale.ENGLISH);
		for (String unit : units()) {
			String u = unit.toLowerCase(Locale.ENGLISH);
			if (lower.startsWith(u)) {
				int end = u.length();
				if (end < lower.length() && lower.charAt(end) == '.') {
					end++;
				}
				// A unit counts only when it is followed by the end, a period or a non-letter, so
				// "c" does not match the start of "cream". The units keep the text's own case and
				// drop the period.
				if (end == lower.length() || !Character.isLetter(lower.charAt(end))) {
					ingredient.setUnits(rest.substring(0, u.length()));
					rest = rest.substring(end).trim();
					// A following "of" is dropped, so "2 cups of flour" gives the ingredient
					// "flour".
					if (rest.toLowerCase(Locale.ENGLISH).startsWith("of ")) {
						rest = rest.substring(3).trim();
					}
					break;
				}
			}
		}

		int comma = rest.indexOf(',');
		if (comma >= 0) {
			ingredient.setIngredientSuffix(rest.substring(comma + 1).trim());
			rest = rest.substring(0, comma).trim();
		}
		ingredient.setIngredient(rest);
	}

	/**
	 * Trims the words, drops blanks and exact duplicates, and sorts by length descending so "cups"
	 * is tried before "cup".
	 */
	private synchronized List<String> units() {
		if (units == null) {
			List<String> known = new ArrayList<String>();
			for (String u : persistence.findUnitNames()) {
				if (u != null && !u.trim().isEmpty() && !known.contains(u.trim())) {
					known.add(u.trim());
				}
			}
			known.sort(Comparator.comparingInt(String::length).reversed());
			units = known;
		}
		return units;
	}
}
