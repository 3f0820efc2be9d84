package com.taldelin.dralevia.core.util.adjust;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.function.Supplier;

import org.apache.commons.lang.math.Fraction;
import org.eclipse.core.runtime.IProgressMonitor;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Group;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Nutrient;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.ShoppingListItem;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.model.VolumeWeightConversion;

/**
 * Adjusts ingredient amounts: converts between units, rescales them into the units of the chosen
 * unit system, rounds them to the fractions a unit is shown in, and crunches a recipe into
 * shopping list items.
 * <p>
 * Units convert along their conversion chain (1 cup = 16 tablespoon, 1 tablespoon = 3 teaspoon,
 * ...): two units convert into each other when their chains end at the same unit. Weight and
 * volume convert through the volume/weight equivalents (UNIT_EQUIVALENT) of the ingredient's
 * brand. The stored units are read once per ShopList from the source given to
 * {@link #setUnitSource(Supplier)}; without a source only the units reachable from the amounts
 * handed in are known.
 */
public class ShopList {

	/** Largest share of a quantity that rounding to a unit's fractions may lose. */
	private static final double MAX_ROUNDING_ERROR = 0.05;

	/** Smallest quantity of a unit shown before a smaller unit is preferred (a quarter). */
	private static final double SMALLEST_SHOWN = 0.25;

	/**
	 * Kept in ascending order: round keeps the first of equal errors, so ties go to the smaller
	 * denominator.
	 */
	private static final int[] DENOMINATORS = { 2, 3, 4, 8, 16 };

	/**
	 * Static and volatile so a source set on any thread is seen by later instances; an instance
	 * that has already loaded its units keeps them.
	 */
	private static volatile Supplier<? extends Collection<Unit>> unitSource;

	/** Stored units by id, loaded on first use. */
	private Map<Long, Unit> units;

	/**
	 * Sets where ShopList instances read the stored units from (the units service's findAllUnits).
	 */
	public static void setUnitSource(Supplier<? extends Collection<Unit>> source) {
		unitSource = source;
	}

	/**
	 * Puts a scaled amount into the unit of the chosen unit system that shows it best: among the
	 * units flagged adjust that the amount's unit converts into, the largest one in which the
	 * quantity is at least a quarter and rounds to the unit's fractions within 5% (1/2 cup stays
	 * 1/2 cup, 1/8 cup becomes 2 tablespoon, 1000 milliliter becomes 1 liter). When no flagged unit
	 * fits, or the amount has no unit or no numeric quantity, a copy of the amount is returned
	 * unchanged.
	 */
	public Amount adjustServings(Amount amount) {
		if (amount == null) {
			return null;
		}
		// The caller gets a copy even when nothing changes, so the result can be edited without
		// touching the argument.
		Amount result = copy(amount);
		Unit unit = resolve(amount.getUnit());
		Fraction quantity = amount.getQuantity();
		if (unit == null || quantity == null || quantity.doubleValue() <= 0) {
			return result;
		}
		double value = quantity.doubleValue();
		List<Unit> candidates = new ArrayList<Unit>();
		// Iterates a copy because convert calls resolve, which may add units to the live map
		// during the loop.
		for (Unit u : new ArrayList<Unit>(units().values())) {
			if (Boolean.TRUE.equals(u.getAdjust()) && u.getType() == unit.getType()
					&& !Double.isNaN(convert(1, unit, u))) {
				candidates.add(u);
			}
		}
		if (candidates.isEmpty()) {
			return result;
		}
		Unit best = chooseUnit(value, unit, candidates);
		// If no candidate passes, chooseUnit falls back to the smallest one, which may round
		// poorly.
		Fraction rounded = round(convert(value, unit, best), best);
		if (rounded == null) {
			return result;
		}
		result.setUnit(best);
		result.setQuantityString(rounded.toProperString());
		return result;
	}

	/**
	 * Rounds value to the nearest fraction its unit is shown in (UNIT.MEASURE: 2 halves, 3 thirds,
	 * 4 quarters, 8 eighths, 16 sixteenths; 4 when there is no unit), stores the rounded number
	 * back into value and returns it as text ("1 1/2", "1/3", "2"). A positive value never rounds
	 * to 0: it becomes the smallest fraction of the unit. Returns "" for a value that is not
	 * positive. unitId holds the id of the unit, 0 or null for none, and is left as it is.
	 */
	public String getFraction(FloatObj value, LongObj unitId) {
		// !(value > 0) also rejects NaN.
		if (value == null || !(value.value > 0) || Float.isInfinite(value.value)) {
			return "";
		}
		// An id with no loaded unit rounds like no unit, in quarters or thirds: 0.3 becomes 1/3
		// (error 0.033 against 0.05 for 1/4).
		Unit unit = unitId == null || unitId.value == null ? null : units().get(unitId.value);
		Fraction f = round(value.value, unit);
		if (f == null) {
			return "";
		}
		// The stored float is the fraction's nearest float, e.g. 1/3 is stored as 0.33333334.
		value.value = f.floatValue();
		return f.toProperString();
	}

	/**
	 * Converts a quantity, given as text in unit from, into unit to, for the ingredient. Units of
	 * the same kind convert along their chains; weight and volume through the equivalents of the
	 * ingredient's brand (or of its food's brands), preferring an equivalent given in these units.
	 * When value is not a number the ingredient's own quantity is used. Returns NaN when the units
	 * do not convert.
	 */
	public double converToCommonUnit(Ingredient ingredient, String value, Unit from, Unit to) {
		Fraction q = Amount.parseQuantity(value);
		if (q == null && ingredient != null && ingredient.getAmount() != null) {
			q = ingredient.getAmount().getQuantity();
		}
		if (q == null) {
			return Double.NaN;
		}
		return convert(q.doubleValue(), from, to, ingredient);
	}

	/**
	 * Converts the ingredient's amount, given in origUnit, between weight and volume through the
	 * first volume/weight equivalent of its brand (or of its food's default brand, then its other
	 * brands) that origUnit converts to: 4 ounce of flour with "1 cup = 4 1/4 ounce" becomes about
	 * 1 cup. The result is in the equivalent's unit, rounded to its fractions; with adjust it is
	 * then put into the best unit of the chosen unit system (see adjustServings). Returns false,
	 * leaving the ingredient alone, when there is no numeric quantity or no equivalent fits.
	 */
	public boolean convertUnitType(Unit origUnit, Ingredient ingredient, boolean adjust) {
		if (ingredient == null || ingredient.getAmount() == null || ingredient.getAmount().getQuantity() == null) {
			return false;
		}
		Unit from = resolve(origUnit);
		if (from == null) {
			return false;
		}
		double value = ingredient.getAmount().getQuantity().doubleValue();
		// Brands are tried in order: the ingredient's own, then the food's default, then its
		// others. The first equivalent that fits wins.
		for (Brand brand : brandsOf(ingredient)) {
			if (brand.getVolumeWeightConversions() == null) {
				continue;
			}
			for (VolumeWeightConversion c : brand.getVolumeWeightConversions()) {
				double[] converted = new double[1];
				Unit target = acrossTypes(value, from, c, converted);
				if (target == null) {
					continue;
				}
				Fraction rounded = round(converted[0], target);
				if (rounded == null) {
					continue;
				}
				Amount result = new Amount();
				result.setUnit(target);
				result.setQuantityString(rounded.toProperString());
				ingredient.setAmount(adjust ? adjustServings(result) : result);
				return true;
			}
		}
		return false;
	}

	/**
	 * A unit is generic when it converts into other units: it has a conversion unit, or another
	 * stored unit converts into it (cup, gram, ...). Units such as "can" or "clove" are not.
	 */
	public boolean isGeneric(Long unitId) {
		if (unitId == null) {
			return false;
		}
		Unit unit = units().get(unitId);
		if (unit == null) {
			return false;
		}
		// A link with a zero or unreadable quantity does not count, just as toBase stops at it.
		if (unit.getConversionUnit() != null && conversionQuantity(unit) > 0) {
			return true;
		}
		for (Unit u : units().values()) {
			if (u.getConversionUnit() != null && unitId.equals(u.getConversionUnit().getId()) && conversionQuantity(u) > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Crunches a recipe into shopping list items. Each ingredient line with a food is scaled by
	 * multiply and, with adjustServings, by serves / the recipe's serves; lines of a recipe used
	 * as an ingredient are taken from that recipe when it is loaded (times the line's quantity).
	 * Lines of the same food and brand whose units convert are summed; the sum is put into the
	 * best unit of the chosen unit system. excludePerishables drops, onlyPerishables keeps only,
	 * the foods whose brand is in a perishable food group.
	 * <p>
	 * The ingredient of each item is a copy carrying the summed amount and a copy of its brand (the
	 * line's brand or the food's default brand) whose nutrients are scaled from one serving of the
	 * brand to the amount (divided by the people served with divideNutrients and by days with
	 * divideByDays), so that summing the nutrients of the items gives the totals. Nutrients stay
	 * per serving when the amount does not convert to the serving size; a line without quantity
	 * counts no nutrients.
	 * <p>
	 * Items are grouped under a header item per food group (in group order, "Other" for foods
	 * without a group) and sorted by name; with itemsOnly no headers are added. Each item has the
	 * food name (plural above 1), the measure text ("2 1/2 cup"), the value (the sum as a decimal
	 * number), the brand name as best buy and, when the brand has a price, the price of the
	 * packages needed (whole packages unless the brand may be divided).
	 */
	public Vector<ShoppingListItem> crunch(Recipe recipe, boolean adjustServings, int multiply, int serves,
			boolean excludePerishables, boolean onlyPerishables, boolean divideNutrients, int days, boolean divideByDays,
			boolean itemsOnly, IProgressMonitor monitor) {
		Vector<ShoppingListItem> items = new Vector<ShoppingListItem>();
		if (recipe == null) {
			return items;
		}
		if (monitor != null && recipe.getTitle() != null) {
			monitor.subTask(recipe.getTitle());
		}
		// A recipe without serves counts as serving 1.
		int recipeServes = recipe.getServes() == null ? 1 : recipe.getServes().intValue();
		// A multiply below 1 counts as 1.
		double scale = Math.max(multiply, 1);
		if (adjustServings && serves > 0 && recipeServes > 0) {
			// For example, multiply 2, serves 6 and a recipe that serves 4 give scale 2 * 6 / 4 =
			// 3.
			scale = scale * serves / recipeServes;
		}
		double divisor = 1;
		if (divideNutrients) {
			// This is the requested people with adjustServings, otherwise the recipe's serves. It
			// is never below 1, so the divisor is never 0.
			int people = adjustServings && serves > 0 ? serves : recipeServes;
			divisor *= Math.max(people, 1);
		}
		if (divideByDays && days > 1) {
			divisor *= days;
		}

		List<Line> lines = new ArrayList<Line>();
		// seen holds the ids of the recipes on the current nesting path, so a recipe that contains
		// itself is skipped instead of recursing forever.
		collect(recipe, scale, lines, new HashSet<Long>(), monitor);

		Map<Group, List<ShoppingListItem>> groups = new LinkedHashMap<Group, List<ShoppingListItem>>();
		List<ShoppingListItem> ungrouped = new ArrayList<ShoppingListItem>();
		for (Line line : merge(lines)) {
			Group group = line.brand == null ? null : line.brand.getGroup();
			boolean perishable = group != null && group.getPerishable();
			if ((excludePerishables && perishable) || (onlyPerishables && !perishable)) {
				continue;
			}
			ShoppingListItem item = toItem(line, divisor);
			if (group == null) {
				ungrouped.add(item);
			} else {
				if (!groups.containsKey(group)) {
					groups.put(group, new ArrayList<ShoppingListItem>());
				}
				groups.get(group).add(item);
			}
		}

		List<Group> order = new ArrayList<Group>(groups.keySet());
		Collections.sort(order, new Comparator<Group>() {
			public int compare(Group a, Group b) {
				if (a.getOrder() == null || b.getOrder() == null) {
					// Exactly one order is null here, so the reference test finds that case.
					// Groups without an order go last, and names break all ties.
					if (a.getOrder() != b.getOrder()) {
						return a.getOrder() == null ? 1 : -1;
					}
				} else if (!a.getOrder().equals(b.getOrder())) {
					return a.getOrder().compareTo(b.getOrder());
				}
				return String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
			}
		});
		for (Group group : order) {
			addGroup(items, group.getName(), groups.get(group), itemsOnly);
		}
		// Foods without a group always come last, under "Other".
		addGroup(items, "Other", ungrouped, itemsOnly);
		return items;
	}

	// ---- crunching

	/** One ingredient line, or the sum of lines of the same food and brand. */
	private static final class Line {
		Ingredient ingredient;
		Food food;
		Brand brand;
		Unit unit;
		/** The scaled quantity in unit; NaN when the line has no numeric quantity. */
		double quantity;
		/** The quantity text of a line without numeric quantity ("a pinch"), or null. */
		String text;
	}

	private void collect(Recipe recipe, double scale, List<Line> lines, Set<Long> seen, IProgressMonitor monitor) {
		// A recipe without an id is never tracked, so only recipes with ids are protected against
		// cycles.
		if (recipe.getIngredients() == null || (recipe.getId() != null && !seen.add(recipe.getId()))) {
			return;
		}
		for (Ingredient ingredient : recipe.getIngredients()) {
			if (monitor != null && monitor.isCanceled()) {
				// On cancel, the lines collected so far are still turned into items by crunch.
				return;
			}
			if (ingredient == null) {
				continue;
			}
			Amount amount = ingredient.getAmount();
			Fraction q = amount == null ? null : amount.getQuantity();
			RecipeDescriptor inner = ingredient.getRecipeDescriptor();
			if (inner != null) {
				if (inner instanceof Recipe) {
					// A missing or non-positive quantity uses the inner recipe once.
					double times = q == null || q.doubleValue() <= 0 ? 1 : q.doubleValue();
					collect((Recipe) inner, scale * times, lines, seen, monitor);
				}
				continue;
			}
			if (ingredient.getFood() == null) {
				continue;
			}
			Line line = new Line();
			line.ingredient = ingredient;
			line.food = ingredient.getFood();
			line.brand = ingredient.getBrand() != null ? ingredient.getBrand() : line.food.getDefaultBrand();
			line.unit = amount == null ? null : resolve(amount.getUnit());
			line.quantity = q == null ? Double.NaN : q.doubleValue() * scale;
			// Text is kept only for lines without a numeric quantity, such as "a pinch".
			if (q == null && amount != null && amount.getQuantityString() != null
					&& !amount.getQuantityString().trim().isEmpty()) {
				line.text = amount.getQuantityString().trim();
			}
			lines.add(line);
		}
		if (recipe.getId() != null) {
			// The id is removed on the way out, so a sub-recipe used twice side by side is counted
			// twice; only cycles are excluded.
			seen.remove(recipe.getId());
		}
	}

	private List<Line> merge(List<Line> lines) {
		List<Line> merged = new ArrayList<Line>();
		for (Line line : lines) {
			Line into = null;
			// Lines without a numeric quantity never merge, and nothing merges into them; each
			// becomes its own item.
			if (!Double.isNaN(line.quantity)) {
				for (Line m : merged) {
					if (!Double.isNaN(m.quantity) && sameFood(m, line)
							&& (m.unit == null ? line.unit == null : line.unit != null && !Double.isNaN(convert(1, line.unit, m.unit)))) {
						into = m;
						break;
					}
				}
			}
			if (into == null) {
				Line copy = new Line();
				copy.ingredient = line.ingredient;
				copy.food = line.food;
				copy.brand = line.brand;
				copy.unit = line.unit;
				copy.quantity = line.quantity;
				copy.text = line.text;
				merged.add(copy);
			} else {
				// The sum stays in the first line's unit: 1 cup then 2 tablespoon gives 1 + 2/16 =
				// 1.125 cup.
				into.quantity += into.unit == null ? line.quantity : convert(line.quantity, line.unit, into.unit);
			}
		}
		return merged;
	}

	private static boolean sameFood(Line a, Line b) {
		// Foods match by id, or by case-insensitive name when both ids are null.
		boolean food = a.food.getId() != null ? a.food.getId().equals(b.food.getId())
				: b.food.getId() == null && a.food.getName() != null && a.food.getName().equalsIgnoreCase(b.food.getName());
		if (!food) {
			return false;
		}
		if (a.brand == null || b.brand == null) {
			return a.brand == b.brand;
		}
		// Brands match by id, or by identity when the first has no id.
		return a.brand.getId() != null ? a.brand.getId().equals(b.brand.getId()) : a.brand == b.brand;
	}

	private ShoppingListItem toItem(Line line, double divisor) {
		Amount amount = new Amount();
		amount.setUnit(line.unit);
		if (!Double.isNaN(line.quantity)) {
			// Null when the value is too big for a Fraction; the amount is then left unadjusted,
			// with no quantity text.
			Fraction exact = toFraction(line.quantity);
			amount.setQuantity(exact);
			if (exact != null) {
				amount = adjustServings(amount);
				// Converting from the unrounded line quantity into the adjusted unit keeps the
				// value from being rounded twice.
				Fraction rounded = round(convert(line.quantity, line.unit, amount.getUnit()), amount.getUnit());
				amount.setQuantityString(rounded == null ? "" : rounded.toProperString());
			}
		} else {
			amount.setQuantityString(line.text);
		}
		// From here on the quantity is in the item's final unit; plural, value, servings and price
		// all use it.
		double quantity = Double.isNaN(line.quantity) ? Double.NaN : convert(line.quantity, line.unit, amount.getUnit());

		Ingredient ingredient = new Ingredient();
		ingredient.setId(line.ingredient.getId());
		ingredient.setFood(line.food);
		ingredient.setAmount(amount);
		ingredient.setPreQualifier(line.ingredient.getPreQualifier());
		ingredient.setPostQualifier(line.ingredient.getPostQualifier());
		ingredient.setDisplayOrder(line.ingredient.getDisplayOrder());
		if (line.brand != null) {
			ingredient.setBrand(scaledBrand(line.brand, servings(quantity, amount.getUnit(), line), divisor));
		}

		// Only quantities above 1 are plural: "1 cup", but "1 1/2 cups".
		boolean many = !Double.isNaN(quantity) && quantity > 1;
		ShoppingListItem item = new ShoppingListItem();
		item.setIngredient(ingredient);
		item.setAmount(amount);
		item.setItemName(name(line.food.getName(), line.food.getPluralName(), many));
		String measure = amount.getQuantityString() == null ? "" : amount.getQuantityString();
		if (amount.getUnit() != null) {
			String unit = name(amount.getUnit().getName(), amount.getUnit().getPluralName(), many);
			measure = measure.isEmpty() ? unit : measure + " " + unit;
		}
		item.setMeasure(measure);
		if (!Double.isNaN(quantity)) {
			item.setValue(decimal(quantity, 4));
		}
		if (line.brand != null) {
			item.setBestBuy(line.brand.getName());
			item.setPrice(price(line.brand, quantity, amount.getUnit(), line));
		}
		return item;
	}

	/** How many servings of the line's brand the quantity is; 1 when that cannot be told. */
	private double servings(double quantity, Unit unit, Line line) {
		if (Double.isNaN(quantity)) {
			// 0 servings gives 0 for every nutrient of a line without quantity.
			return 0;
		}
		Amount serving = line.brand.getServingSize();
		if (serving == null || serving.getQuantity() == null || serving.getQuantity().doubleValue() <= 0) {
			return 1;
		}
		if (unit == null) {
			// a count ("2 eggs") is taken as that many servings
			return serving.getUnit() == null ? quantity / serving.getQuantity().doubleValue() : quantity;
		}
		double inServingUnit = convert(quantity, unit, serving.getUnit(), line.ingredient);
		// A quantity that does not convert counts as one serving, so its nutrients stay per
		// serving.
		return Double.isNaN(inServingUnit) ? 1 : inServingUnit / serving.getQuantity().doubleValue();
	}

	private static Brand scaledBrand(Brand brand, double servings, double divisor) {
		Brand copy = new Brand();
		copy.setId(brand.getId());
		copy.setUuid(brand.getUuid());
		copy.setName(brand.getName());
		copy.setGroup(brand.getGroup());
		copy.setDivide(Boolean.valueOf(brand.getDivide()));
		copy.setPrice(brand.getPrice());
		copy.setPackageSize(brand.getPackageSize());
		copy.setServingSize(brand.getServingSize());
		copy.setServingsPerContinerString(brand.getServingsPerContinerString());
		copy.setUpc(brand.getUpc());
		copy.setVolumeWeightConversions(brand.getVolumeWeightConversions());
		if (brand.getNutrients() != null) {
			List<Nutrient> nutrients = new ArrayList<Nutrient>();
			for (Nutrient n : brand.getNutrients()) {
				Nutrient scaled = new Nutrient();
				scaled.setId(n.getId());
				scaled.setType(n.getType());
				// For example, 120 per serving, 2 servings and 3 people give "80".
				scaled.setQuantityString(decimal(n.getQuantity().floatValue() * servings / divisor, 2));
				nutrients.add(scaled);
			}
			copy.setNutrients(nutrients);
		}
		return copy;
	}

	/** "$" and the price of the packages needed; one package when the package size does not convert. */
	private String price(Brand brand, double quantity, Unit unit, Line line) {
		if (brand.getPrice() == null || brand.getPrice().getBigDecimalValue() == null) {
			return null;
		}
		double packages = 1;
		Amount size = brand.getPackageSize();
		if (!Double.isNaN(quantity) && size != null && size.getQuantity() != null && size.getQuantity().doubleValue() > 0) {
			// When both are unitless, counts compare directly.
			double inPackageUnit = unit == null && size.getUnit() == null ? quantity
					: convert(quantity, unit, size.getUnit(), line.ingredient);
			if (!Double.isNaN(inPackageUnit) && inPackageUnit > 0) {
				packages = inPackageUnit / size.getQuantity().doubleValue();
				if (!brand.getDivide()) {
					// The 1e-9 keeps a float result such as 2.0000000001 from becoming 3 packages;
					// 2.5 still becomes 3.
					packages = Math.ceil(packages - 1e-9);
				}
			}
		}
		BigDecimal total = brand.getPrice().getBigDecimalValue().multiply(BigDecimal.valueOf(packages));
		// Rounded half up to cents, for example "$3.50".
		return "$" + total.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static void addGroup(List<ShoppingListItem> items, String name, List<ShoppingListItem> group, boolean itemsOnly) {
		// An empty group adds no header.
		if (group.isEmpty()) {
			return;
		}
		Collections.sort(group, new Comparator<ShoppingListItem>() {
			public int compare(ShoppingListItem a, ShoppingListItem b) {
				return String.valueOf(a.getItemName()).compareToIgnoreCase(String.valueOf(b.getItemName()));
			}
		});
		if (!itemsOnly) {
			ShoppingListItem header = new ShoppingListItem();
			header.setHeader(true);
			header.setItemName(name);
			items.add(header);
		}
		items.addAll(group);
	}

	private static String name(String singular, String plural, boolean many) {
		// A blank plural falls back to the singular.
		if (many && plural != null && !plural.trim().isEmpty()) {
			return plural;
		}
		return singular == null ? "" : singular;
	}

	// ---- units

	private Map<Long, Unit> units() {
		// Units are loaded once per instance; units added to the source later are not seen.
		if (units == null) {
			units = new HashMap<Long, Unit>();
			Supplier<? extends Collection<Unit>> source = unitSource;
			Collection<Unit> stored = source == null ? null : source.get();
			if (stored != null) {
				for (Unit u : stored) {
					if (u != null && u.getId() != null) {
						units.put(u.getId(), u);
					}
				}
			}
		}
		return units;
	}

	/** The stored unit with the id of u (whose conversion chain is complete), else u itself. */
	private Unit resolve(Unit u) {
		// A unit without an id cannot be cached and is returned as given.
		if (u == null || u.getId() == null) {
			return u;
		}
		Unit stored = units().get(u.getId());
		if (stored != null) {
			return stored;
		}
		// The unit is put in the map before its chain is walked, so a chain that loops back stops
		// at the cached unit.
		units().put(u.getId(), u);
		if (u.getConversionUnit() != null) {
			resolve(u.getConversionUnit());
		}
		return u;
	}

	private static double conversionQuantity(Unit u) {
		Fraction q = Amount.parseQuantity(u.getConversionQuantityString());
		return q == null ? 0 : q.doubleValue();
	}

	/** The unit at the end of u's conversion chain and how many of it one u is. */
	private Object[] toBase(Unit u) {
		Unit current = resolve(u);
		double factor = 1;
		// visited ends a chain that loops back instead of multiplying forever.
		Set<Unit> visited = new HashSet<Unit>();
		visited.add(current);
		while (current.getConversionUnit() != null) {
			double q = conversionQuantity(current);
			Unit next = resolve(current.getConversionUnit());
			// A zero or unreadable link quantity ends the chain, so that unit counts as the base.
			if (q <= 0 || !visited.add(next)) {
				break;
			}
			factor *= q;
			current = next;
		}
		return new Object[] { current, Double.valueOf(factor) };
	}

	private static boolean same(Unit a, Unit b) {
		// Two distinct units without ids are never the same.
		return a == b || (a.getId() != null && a.getId().equals(b.getId()));
	}

	/** value in unit from converted into unit to along their chains; NaN when they do not convert. */
	double convert(double value, Unit from, Unit to) {
		if (from == null || to == null) {
			// Two missing units count as the same and leave value as it is; one missing unit does
			// not convert.
			return from == to ? value : Double.NaN;
		}
		if (same(from, to)) {
			return value;
		}
		Object[] a = toBase(from);
		Object[] b = toBase(to);
		if (!same((Unit) a[0], (Unit) b[0])) {
			return Double.NaN;
		}
		// With cup 16 tablespoon and tablespoon 3 teaspoon, the factors are 48 and 3, so 1
		// tablespoon = 3 / 48 = 0.0625 cup.
		return value * ((Double) a[1]).doubleValue() / ((Double) b[1]).doubleValue();
	}

	/** Like convert, and across weight and volume through the ingredient's brand equivalents. */
	private double convert(double value, Unit from, Unit to, Ingredient ingredient) {
		double direct = convert(value, from, to);
		if (!Double.isNaN(direct) || from == null || to == null || ingredient == null) {
			return direct;
		}
		// first an equivalent given in both units, then one given in unit to, then any that converts
		for (int pass = 0; pass < 3; pass++) {
			for (Brand brand : brandsOf(ingredient)) {
				if (brand.getVolumeWeightConversions() == null) {
					continue;
				}
				for (VolumeWeightConversion c : brand.getVolumeWeightConversions()) {
					double[] converted = new double[1];
					Unit other = acrossTypes(value, resolve(from), c, converted);
					boolean exact = other != null && same(other, resolve(to));
					// Pass 0 also needs the equivalent written in from's own unit, not just a unit
					// from converts into.
					if (pass == 0) {
						exact = exact && (in(c.getVolume(), resolve(from)) || in(c.getWeight(), resolve(from)));
					}
					if (other != null && (pass == 2 || exact)) {
						// The value crossed over is still converted along the chain into to.
						double result = convert(converted[0], other, to);
						if (!Double.isNaN(result)) {
							return result;
						}
					}
				}
			}
		}
		return Double.NaN;
	}

	private static boolean in(Amount amount, Unit unit) {
		return amount != null && amount.getUnit() != null && same(amount.getUnit(), unit);
	}

	/**
	 * Converts value in from to the other side of the equivalent c (weight to volume or volume to
	 * weight); puts the quantity into result[0] and returns its unit, or null when from converts to
	 * neither side.
	 */
	private Unit acrossTypes(double value, Unit from, VolumeWeightConversion c, double[] result) {
		// Volume to weight is tried first, then weight to volume.
		Amount[][] sides = { { c.getVolume(), c.getWeight() }, { c.getWeight(), c.getVolume() } };
		for (Amount[] side : sides) {
			Amount same = side[0];
			Amount other = side[1];
			if (same == null || other == null || same.getUnit() == null || other.getUnit() == null
					|| same.getQuantity() == null || other.getQuantity() == null || same.getQuantity().doubleValue() <= 0) {
				continue;
			}
			double inSame = convert(value, from, resolve(same.getUnit()));
			if (!Double.isNaN(inSame)) {
				// 8 ounce with "1 cup = 4 1/4 ounce" gives 8 * 1 / 4.25 = about 1.88 cup.
				result[0] = inSame * other.getQuantity().doubleValue() / same.getQuantity().doubleValue();
				return resolve(other.getUnit());
			}
		}
		return null;
	}

	private static List<Brand> brandsOf(Ingredient ingredient) {
		List<Brand> brands = new ArrayList<Brand>();
		if (ingredient.getBrand() != null) {
			brands.add(ingredient.getBrand());
		}
		Food food = ingredient.getFood();
		if (food != null) {
			if (food.getDefaultBrand() != null && !brands.contains(food.getDefaultBrand())) {
				brands.add(food.getDefaultBrand());
			}
			if (food.getBrands() != null) {
				for (Brand b : food.getBrands()) {
					if (b != null && !brands.contains(b)) {
						brands.add(b);
					}
				}
			}
		}
		return brands;
	}

	/** Picks the unit the value (in unit from) shows best in; see adjustServings. */
	private Unit chooseUnit(double value, Unit from, List<Unit> candidates) {
		final Map<Unit, Double> size = new HashMap<Unit, Double>();
		for (Unit u : candidates) {
			// Each candidate's size in unit from, used to sort from largest to smallest.
			size.put(u, Double.valueOf(convert(1, u, from)));
		}
		List<Unit> bySize = new ArrayList<Unit>(candidates);
		Collections.sort(bySize, new Comparator<Unit>() {
			public int compare(Unit a, Unit b) {
				return Double.compare(size.get(b).doubleValue(), size.get(a).doubleValue());
			}
		});
		for (Unit u : bySize) {
			double v = convert(value, from, u);
			Fraction r = round(v, u);
			// The 1e-9 lets an exact quarter pass despite conversion error. 1/8 cup fails (0.125 <
			// 0.25), while 2 tablespoon passes.
			if (v >= SMALLEST_SHOWN - 1e-9 && r != null && Math.abs(r.doubleValue() - v) <= MAX_ROUNDING_ERROR * v) {
				return u;
			}
		}
		// When nothing fits, the smallest candidate is used.
		return bySize.get(bySize.size() - 1);
	}

	// ---- numbers

	/** The denominators a unit is shown in: 1 and those of 2, 3, 4, 8, 16 up to its measure. */
	private static List<Integer> denominators(Unit unit) {
		// No unit counts as quarters, a unit without a measure as halves; measure 1 gives whole
		// numbers only.
		int measure = unit == null ? 4 : unit.getMeasure() == null ? 2 : unit.getMeasure().intValue();
		List<Integer> list = new ArrayList<Integer>();
		list.add(Integer.valueOf(1));
		for (int d : DENOMINATORS) {
			if (d <= measure) {
				list.add(Integer.valueOf(d));
			}
		}
		return list;
	}

	/**
	 * The fraction nearest to value among the denominators of unit (the smaller denominator on a
	 * tie); a positive value gives at least the smallest fraction. Null for NaN, infinite or
	 * negative values and values too big for a fraction.
	 */
	private static Fraction round(double value, Unit unit) {
		// The bound keeps value * 16 within int, so the rounded numerator cannot overflow.
		if (Double.isNaN(value) || Double.isInfinite(value) || value < 0 || value >= Integer.MAX_VALUE / 16) {
			return null;
		}
		List<Integer> dens = denominators(unit);
		int bestNum = 0;
		int bestDen = 1;
		double bestErr = Double.MAX_VALUE;
		for (Integer d : dens) {
			int n = (int) Math.round(value * d.intValue());
			double err = Math.abs((double) n / d.intValue() - value);
			// The tolerance keeps float noise from letting a larger denominator beat an equal
			// error.
			if (err < bestErr - 1e-12) {
				bestErr = err;
				bestNum = n;
				bestDen = d.intValue();
			}
		}
		// A tiny positive value becomes 1 over the largest denominator, e.g. 0.01 with quarters
		// becomes 1/4.
		if (bestNum == 0 && value > 0) {
			bestNum = 1;
			bestDen = dens.get(dens.size() - 1).intValue();
		}
		return Fraction.getReducedFraction(bestNum, bestDen);
	}

	private static Fraction toFraction(double value) {
		try {
			// Fraction.getFraction(double) throws for values too big or that do not converge to a
			// fraction.
			return Fraction.getFraction(value);
		} catch (ArithmeticException e) {
			return null;
		}
	}

	private static String decimal(double value, int scale) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return "0";
		}
		// valueOf goes through Double.toString, so 0.1 stays 0.1; trailing zeros are stripped
		// ("2.50" becomes "2.5").
		BigDecimal d = BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).stripTrailingZeros();
		// Any zero is written as "0", whatever its scale.
		return d.signum() == 0 ? "0" : d.toPlainString();
	}

	private static Amount copy(Amount amount) {
		Amount copy = new Amount();
		copy.setQuantityString(amount.getQuantityString());
		copy.setQuantity(amount.getQuantity());
		// The unit is shared, not copied.
		copy.setUnit(amount.getUnit());
		return copy;
	}
}
