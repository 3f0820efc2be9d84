/*
 * Builds a small unit table: milliliter, liter, teaspoon, tablespoon, cup, gram and ounce linked
 * by conversion chains, plus a can with no conversion. setUp gives this table to ShopList as its
 * unit source, and tearDown removes it afterwards. The tests then check fraction rounding,
 * conversion along the chains and through a brand's volume to weight pairs, readable unit choice,
 * and shopping list crunching with scaling, grouping, package prices and nutrients.
 */
package com.taldelin.dralevia.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.taldelin.dralevia.core.util.adjust.FloatObj;
import com.taldelin.dralevia.core.util.adjust.LongObj;
import com.taldelin.dralevia.core.util.adjust.ShopList;
import com.taldelin.dralevia.core.util.list.Convertor;
import com.taldelin.dralevia.core.util.list.ShoppingListIngredient;

/** Unit conversion, rounding and shopping list crunching of ShopList on hand-made units. */
public class UnitConversionTest {

	/**
	 * Every unit made by unit() is added here, and setUp hands this list to ShopList.
	 */
	private List<Unit> units = new ArrayList<Unit>();
	private Unit tsp, tbsp, cup, ml, liter, gram, ounce, can;

	/**
	 * The plural is the name plus "s". qty is how many of the unit `to` one of this unit holds.
	 */
	private Unit unit(long id, String name, UnitType type, int measure, boolean adjust, String qty, Unit to) {
		Unit u = new Unit();
		u.setId(Long.valueOf(id));
		u.setName(name);
		u.setPluralName(name + "s");
		u.setType(type);
		u.setMeasure(Integer.valueOf(measure));
		u.setAdjust(Boolean.valueOf(adjust));
		u.setConversionQuantityString(qty);
		if (to != null) {
			// as the database loads it: the conversion unit carries only its id
			Unit ref = new Unit();
			ref.setId(to.getId());
			u.setConversionUnit(ref);
		}
		units.add(u);
		return u;
	}

	private static Amount amount(String qty, Unit unit) {
		Amount a = new Amount();
		a.setQuantityString(qty);
		a.setUnit(unit);
		return a;
	}

	@Before
	public void setUp() {
		// Chains: 1 liter = 1000 ml, 1 tsp = 5 ml, 1 tbsp = 3 tsp, 1 cup = 16 tbsp, 1 ounce =
		// 28.35 gram. The can has no chain.
		ml = unit(1, "milliliter", UnitType.VOLUME, 1, false, null, null);
		liter = unit(2, "liter", UnitType.VOLUME, 2, false, "1000", ml);
		tsp = unit(3, "teaspoon", UnitType.VOLUME, 8, true, "5", ml);
		tbsp = unit(4, "tablespoon", UnitType.VOLUME, 2, true, "3", tsp);
		cup = unit(5, "cup", UnitType.VOLUME, 4, true, "16", tbsp);
		gram = unit(6, "gram", UnitType.WEIGHT, 1, false, null, null);
		ounce = unit(7, "ounce", UnitType.WEIGHT, 4, true, "28.35", gram);
		can = unit(8, "can", UnitType.VOLUME, 2, false, null, null);
		// The lambda returns the live list, so later changes to the adjust flags are seen.
		ShopList.setUnitSource(() -> units);
	}

	@After
	public void tearDown() {
		// Clears the static unit source so other tests do not see these units.
		ShopList.setUnitSource(null);
	}

	/**
	 * getFraction takes mutable holders. A missing unit is passed as id 0.
	 */
	private static String fraction(float value, Unit unit) {
		FloatObj f = new FloatObj();
		f.value = value;
		LongObj id = new LongObj();
		id.value = unit == null ? Long.valueOf(0) : unit.getId();
		return new ShopList().getFraction(f, id);
	}

	@Test
	public void fractionsAreRoundedToTheMeasureOfTheUnit() {
		// Rounding follows each unit: cup values land on thirds or halves, 0.3 tbsp rounds up to
		// 1/2, 0.37 tsp becomes 3/8, and 0.01 cup is raised to 1/4.
		assertEquals("1/3", fraction(0.33f, cup));
		assertEquals("1 1/2", fraction(1.52f, cup));
		assertEquals("1/2", fraction(0.3f, tbsp));
		assertEquals("2", fraction(2.04f, tbsp));
		assertEquals("3/8", fraction(0.37f, tsp));
		assertEquals("1/4", fraction(0.01f, cup));
		assertEquals("1/4", fraction(0.2f, null));
		// Zero gives an empty string, not "0".
		assertEquals("", fraction(0f, cup));
	}

	@Test
	public void unitsConvertAlongTheirChainsAndThroughBrandEquivalents() {
		ShopList list = new ShopList();
		// 2 cups × 16 tbsp × 3 tsp = 96 tsp.
		assertEquals(96, list.converToCommonUnit(null, "2", cup, tsp), 1e-9);
		// 8 tbsp ÷ 16 = 0.5 cup.
		assertEquals(0.5, list.converToCommonUnit(null, "8", tbsp, cup), 1e-9);
		assertEquals(1.2, list.converToCommonUnit(null, "1.2", liter, liter), 1e-9);
		// 1 cup = 16 × 3 × 5 = 240 ml, following the chain down to milliliters.
		assertEquals(240, list.converToCommonUnit(null, "1", cup, ml), 1e-9);
		// Without an ingredient there is no bridge from volume to weight, so the result is NaN.
		// The chainless can gives NaN too.
		assertTrue(Double.isNaN(list.converToCommonUnit(null, "1", cup, gram)));
		assertTrue(Double.isNaN(list.converToCommonUnit(null, "1", can, cup)));

		Ingredient flour = flour("2", cup);
		// Through the flour brand's 1 cup = 120 g pair: 2 cups = 240 g. For ounces, 2 × 4.25 =
		// 8.5, and 120 g is back to 1 cup.
		assertEquals(240, list.converToCommonUnit(flour, "2", cup, gram), 1e-9);
		assertEquals(8.5, list.converToCommonUnit(flour, "2", cup, ounce), 1e-9);
		assertEquals(1, list.converToCommonUnit(flour, "120", gram, cup), 1e-9);
	}

	@Test
	public void genericUnitsAreThoseThatConvert() {
		ShopList list = new ShopList();
		// Milliliter counts as generic although it has no conversion of its own, because other
		// chains end at it. The can has no link, and id 99 is unknown, so neither is generic.
		assertTrue(list.isGeneric(cup.getId()));
		assertTrue(list.isGeneric(ml.getId()));
		assertFalse(list.isGeneric(can.getId()));
		assertFalse(list.isGeneric(Long.valueOf(99)));
	}

	@Test
	public void adjustedAmountsUseTheReadableUnitOfTheChosenSystem() {
		ShopList list = new ShopList();
		// 24 tsp = 8 tbsp = 1/2 cup, and 6 tsp = 2 tbsp. 1/8 cup goes down to 2 tbsp. 2/3 cup and
		// 5 tbsp stay as given, and the can, which has adjust off, stays in cans.
		assertAdjusted(list, "24", tsp, "1/2", cup);
		assertAdjusted(list, "6", tsp, "2", tbsp);
		assertAdjusted(list, "1/8", cup, "2", tbsp);
		assertAdjusted(list, "2/3", cup, "2/3", cup);
		assertAdjusted(list, "5", tbsp, "5", tbsp);
		assertAdjusted(list, "2", can, "2", can);

		// metric chosen: cups become milliliters or liters
		for (Unit u : units) {
			// Turns adjust on only for milliliter, liter and gram, so results are given in metric
			// units.
			u.setAdjust(Boolean.valueOf(u == ml || u == liter || u == gram));
		}
		list = new ShopList();
		assertAdjusted(list, "1", cup, "240", ml);
		// 25/12 cup × 240 = 500 ml, shown as 1/2 liter.
		assertAdjusted(list, "25/12", cup, "1/2", liter);
		// 2 × 28.35 = 56.7 g, shown rounded to 57.
		assertAdjusted(list, "2", ounce, "57", gram);
	}

	private static void assertAdjusted(ShopList list, String qty, Unit unit, String expectedQty, Unit expectedUnit) {
		Amount adjusted = list.adjustServings(amount(qty, unit));
		// The message shows the input amount, and the comparison uses each unit's string form.
		assertEquals(qty + " " + unit, expectedQty + " " + expectedUnit,
				adjusted.getQuantityString() + " " + adjusted.getUnit());
	}

	@Test
	public void weightAndVolumeConvertThroughTheBrandEquivalent() {
		Ingredient flour = flour("8 1/2", ounce);
		// 8 1/2 oz ÷ 4 1/4 oz per cup = 2 cups. The amount is rewritten in place and true is
		// returned.
		assertTrue(new ShopList().convertUnitType(ounce, flour, false));
		assertEquals("2", flour.getAmount().getQuantityString());
		assertEquals(cup, flour.getAmount().getUnit());

		Ingredient plain = new Ingredient();
		plain.setFood(new Food());
		plain.setAmount(amount("1", cup));
		// A food with no brand has no volume to weight pair, so nothing changes and false is
		// returned.
		assertFalse(new ShopList().convertUnitType(cup, plain, false));
		assertEquals("1", plain.getAmount().getQuantityString());
	}

	/** Flour whose brand says 1 cup = 120 gram = 4 1/4 ounce, 100 calories per 1/4 cup. */
	private Ingredient flour(String qty, Unit unit) {
		Brand brand = new Brand();
		brand.setId(Long.valueOf(30));
		brand.setName("Mill");
		VolumeWeightConversion grams = new VolumeWeightConversion();
		grams.setVolume(amount("1", cup));
		grams.setWeight(amount("120", gram));
		VolumeWeightConversion ounces = new VolumeWeightConversion();
		ounces.setVolume(amount("1", cup));
		ounces.setWeight(amount("4 1/4", ounce));
		// The ounce pair comes first in the list, and the gram pair second.
		brand.setVolumeWeightConversions(Arrays.asList(ounces, grams));
		// A 1/4 cup serving and a 2 cup package at $3 drive the nutrient totals and package prices
		// in crunch.
		brand.setServingSize(amount("1/4", cup));
		brand.setPackageSize(amount("2", cup));
		Money price = new Money();
		price.setValue(new BigDecimal("3"));
		brand.setPrice(price);
		brand.setNutrients(Arrays.asList(nutrient(1, "CALORIES", "100")));
		Group baking = new Group();
		baking.setId(Long.valueOf(2));
		baking.setName("Baking");
		baking.setOrder(Integer.valueOf(2));
		brand.setGroup(baking);
		Food food = new Food();
		food.setId(Long.valueOf(20));
		food.setName("flour");
		food.setDefaultBrand(brand);
		Ingredient i = new Ingredient();
		i.setFood(food);
		i.setAmount(amount(qty, unit));
		return i;
	}

	private static Nutrient nutrient(long typeId, String name, String qty) {
		NutrientType type = new NutrientType();
		type.setId(Long.valueOf(typeId));
		type.setName(name);
		Nutrient n = new Nutrient();
		n.setType(type);
		n.setQuantityString(qty);
		return n;
	}

	private Recipe pancakes() {
		// 1 cup plus 4 tbsp of the same flour is 1 1/4 cups. With 2 eggs and a pinch of salt, the
		// recipe serves 2.
		Ingredient flour = flour("1", cup);
		Ingredient moreFlour = flour("4", tbsp);
		// Shares the Food object so crunch can merge the two flour lines into one.
		moreFlour.setFood(flour.getFood());
		Group dairy = new Group();
		dairy.setId(Long.valueOf(1));
		dairy.setName("Dairy");
		dairy.setOrder(Integer.valueOf(1));
		dairy.setPerishable(Boolean.TRUE);
		Brand eggBrand = new Brand();
		eggBrand.setId(Long.valueOf(31));
		eggBrand.setName("Farm");
		eggBrand.setGroup(dairy);
		// A package of 12 with no unit, priced at $2.40, in the perishable Dairy group.
		eggBrand.setPackageSize(amount("12", null));
		Money price = new Money();
		price.setValue(new BigDecimal("2.40"));
		eggBrand.setPrice(price);
		Food egg = new Food();
		egg.setId(Long.valueOf(21));
		egg.setName("egg");
		egg.setPluralName("eggs");
		Ingredient eggs = new Ingredient();
		eggs.setFood(egg);
		eggs.setBrand(eggBrand);
		eggs.setAmount(amount("2", null));
		Food salt = new Food();
		salt.setId(Long.valueOf(22));
		salt.setName("salt");
		Ingredient pinch = new Ingredient();
		pinch.setFood(salt);
		pinch.setAmount(amount("a pinch", null));
		Recipe recipe = new Recipe();
		recipe.setServes(Integer.valueOf(2));
		recipe.setIngredients(Arrays.asList(flour, eggs, moreFlour, pinch));
		return recipe;
	}

	private static String row(ShoppingListItem item) {
		// A header row shows only its name in brackets. Other rows show measure, name, best buy
		// and price.
		return item.isHeader() ? "[" + item.getItemName() + "]"
				: item.getMeasure() + " " + item.getItemName() + " " + item.getBestBuy() + " " + item.getPrice();
	}

	@Test
	public void crunchSumsScalesAndGroupsTheIngredients() {
		// With these arguments every amount doubles: 1 1/4 cups of flour becomes 2 1/2 and 2 eggs
		// become 4. Groups are listed by their order, Dairy (1) before Baking (2), and salt,
		// having no brand, goes under Other.
		Vector<ShoppingListItem> items = new ShopList().crunch(pancakes(), true, 1, 4, false, false, false, 1, false,
				false, null);
		List<String> rows = new ArrayList<String>();
		for (ShoppingListItem item : items) {
			rows.add(row(item));
		}
		// 2 1/2 cups needs two 2 cup packages, 2 × $3 = $6.00. Four eggs fit one dozen, $2.40.
		assertEquals(Arrays.asList("[Dairy]", "4 eggs Farm $2.40", "[Baking]", "2 1/2 cups flour Mill $6.00", "[Other]",
				"a pinch salt null null"), rows);
		// Index 3 is the flour row, after [Dairy], eggs and [Baking].
		assertEquals("2.5", items.get(3).getValue());
		// 2 1/2 cup is 10 servings of 1/4 cup
		assertEquals(1000f, items.get(3).getIngredient().getBrand().getNutrients().get(0).getQuantity().floatValue(), 0.01f);

		// Here the flour scales by 5 to 6 1/4 cups and is the only item row, with no header before
		// it. 6.25 ÷ 2 needs 4 packages, 4 × $3 = $12.00.
		items = new ShopList().crunch(pancakes(), false, 5, 1, true, false, true, 2, true, true, null);
		assertEquals(2, items.size());
		assertEquals("6 1/4 cups", items.get(0).getMeasure());
		assertEquals("$12.00", items.get(0).getPrice());
		// 25 servings divided by 2 people and 2 days
		assertEquals(625f, items.get(0).getIngredient().getBrand().getNutrients().get(0).getQuantity().floatValue(), 0.01f);

		// Convertor.crunch, with its own argument list, returns only the eggs, the one perishable
		// item, at their unscaled 2.
		Vector<ShoppingListIngredient> onlyPerishables = new Convertor().crunch(pancakes(), false, 1, 1, false, true, false,
				1, false, null);
		assertEquals(1, onlyPerishables.size());
		assertEquals("2", onlyPerishables.get(0).getIngredient().getAmount().getQuantityString());
	}
}
