/*
 * Builds an XML print job for a shopping list and opens it in a print preview, in one of two
 * layouts. When isChecked is set and Version.isVersion11() holds, the document is a
 * nutritional-information label from the list's title, servings and daily values, previewed with
 * nutrition.xml. Otherwise it is a shopping-list with categories of items still needed plus a
 * nutrition-info block, previewed with shoplist.xml. Both paths fill the static document field,
 * then hand it with a Refresher holding the list to AppFileUtils.previewPrint as PrintType.LIST.
 * The two lookup helpers find daily values by name for the second layout, and failures are
 * rethrown unchanged through sneakyThrow.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.NutritionDailyVaue;
import com.taldelin.dralevia.core.model.ShoppingList;
import com.taldelin.dralevia.core.model.ShoppingListItem;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.fop.PrintType;
import com.taldelin.dralevia.ui.editors.Refresher;
import com.dralevia.ui.AppFileUtils;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PrintShoppingList {

	/**
	 * Holds the document of the latest print call; each call replaces it with a new empty document
	 * before building, so nothing carries over between calls.
	 */
	private static Document document;

	public static void print(ShoppingList selectedShoppingList, boolean isVersion11, boolean isChecked) throws ParserConfigurationException, TransformerException, IOException {

		DocumentBuilderFactory dbf;
		DocumentBuilder db;

		try {
			dbf = DocumentBuilderFactory.newInstance();
			db = dbf.newDocumentBuilder();
			document = db.newDocument();

			// The label layout needs both the caller's isChecked flag and the running version
			// check; if either fails, the shopping-list layout is built. The same test picks the
			// transform file name further down.
			if (isChecked && Version.isVersion11()) {
				Element rootElement = document.createElement("nutritional-information");
				document.appendChild(rootElement);

				ShoppingList list = selectedShoppingList;

				// Title
				Element title = document.createElement("title");

				// Title, serving-size and serving-per-recipe are always added, left empty when the
				// list has no value, so the label keeps a fixed set of fields.
				if (list.getTitle() != null) {
					title.setTextContent(list.getTitle());
				}
				rootElement.appendChild(title);

				Element servingSize = document.createElement("serving-size");
				if (list.getServings() != null) {
					servingSize.setTextContent(list.getServings());
				}
				rootElement.appendChild(servingSize);

				Element servingPerRecipe = document.createElement("serving-per-recipe");
				if (list.getSingleServe() != null) {
					servingPerRecipe.setTextContent(list.getSingleServe());
				}
				rootElement.appendChild(servingPerRecipe);

				// daily values
				Element dailyValues = document.createElement("daily-values");
				rootElement.appendChild(dailyValues);

				List<NutritionDailyVaue> dailyVal = list.getDailyVal();
				// Entries are matched by exact upper-case name; an entry with a null or empty name
				// is skipped entirely, and a non-empty name matching none of the branches adds no
				// nutrient element of its own.
				if (dailyVal != null) {
					for (NutritionDailyVaue val : dailyVal) {
						String name = val.getName();
						if ((name != null) && !name.isEmpty()) {
							// Calories and calories from fat sit directly under the root, outside
							// daily-values, with amt taken from the per-serving amount.
							if (name.equals("CALORIES")) {
								Element calories = document.createElement("calories");
								calories.setAttribute("amt", val.getAmtPerServing());
								rootElement.appendChild(calories);
							} else if (name.equals("CALORIES_FROM_FAT")) {
								Element calFat = document.createElement("calories-from-fat");
								calFat.setAttribute("amt", val.getAmtPerServing());
								rootElement.appendChild(calFat);
							} else if (name.equals("TOTAL_FAT")) {
								// For fats, cholesterol, sodium, carbohydrates, fiber and protein,
								// amt takes the daily value and per takes the per-serving amount.
								Element calFat = document.createElement("total-fat");
								calFat.setAttribute("amt", val.getDailyVal());
								calFat.setAttribute("per", val.getAmtPerServing());
								dailyValues.appendChild(calFat);
							} else if (name.equals("SATURATED_FAT")) {
								Element satFat = document.createElement("saturated-fat");
								satFat.setAttribute("amt", val.getDailyVal());
								satFat.setAttribute("per", val.getAmtPerServing());
								dailyValues.appendChild(satFat);
							} else if (name.equals("CHOLESTEROL")) {
								Element cholesterol = document.createElement("cholesterol");
								cholesterol.setAttribute("amt", val.getDailyVal());
								cholesterol.setAttribute("per", val.getAmtPerServing());
								dailyValues.appendChild(cholesterol);
							} else if (name.equals("SODIUM")) {
								Element sodium = document.createElement("sodium");
								sodium.setAttribute("amt", val.getDailyVal());
								sodium.setAttribute("per", val.getAmtPerServing());
								dailyValues.appendChild(sodium);
							} else if (name.equals("TOTAL_CARBOHYDRATE")) {
								Element sodium = document.createElement("total-carbohydrates");
								sodium.setAttribute("amt", val.getDailyVal());
								sodium.setAttribute("per", val.getAmtPerServing());
								dailyValues.appendChild(sodium);
							} else if (name.equals("DIETARY_FIBER")) {
								Element sodium = document.createElement("dietary-fiber");
								sodium.setAttribute("amt", val.getDailyVal());
								sodium.setAttribute("per", val.getAmtPerServing());
								dailyValues.appendChild(sodium);
							} else if (name.equals("PROTEIN")) {
								Element protein = document.createElement("protein");
								protein.setAttribute("amt", val.getDailyVal());
								protein.setAttribute("per", val.getAmtPerServing());
								dailyValues.appendChild(protein);
							} else if (name.equals("SUGARS")) {
								// Sugars carries only the per-serving amount, and the vitamins and
								// minerals that follow carry only the daily value, in per.
								Element sugars = document.createElement("sugars");
								sugars.setAttribute("amt", val.getAmtPerServing());
								dailyValues.appendChild(sugars);
							} else if (name.equals("VITAMIN_A")) {
								Element vitamin_a = document.createElement("vitamin-a");
								vitamin_a.setAttribute("per", val.getDailyVal());
								dailyValues.appendChild(vitamin_a);
							} else if (name.equals("VITAMIN_C")) {
								Element vitamin_c = document.createElement("vitamin-c");
								vitamin_c.setAttribute("per", val.getDailyVal());
								dailyValues.appendChild(vitamin_c);
							} else if (name.equals("CALCIUM")) {
								Element vitamin_c = document.createElement("calcium");
								vitamin_c.setAttribute("per", val.getDailyVal());
								dailyValues.appendChild(vitamin_c);
							} else if (name.equals("IRON")) {
								Element iron = document.createElement("iron");
								iron.setAttribute("per", val.getDailyVal());
								dailyValues.appendChild(iron);
							}

							// Placeholder entries for nutrients without data
							Element potassium = document.createElement("potassium");
							potassium.setAttribute("per", "-%");
							dailyValues.appendChild(potassium);

							Element thiamin = document.createElement("thiamin");
							thiamin.setAttribute("per", "-%");
							dailyValues.appendChild(thiamin);

							Element niacin = document.createElement("niacin");
							niacin.setAttribute("per", "-%");
							dailyValues.appendChild(niacin);

							Element vitamin_b6 = document.createElement("vitamin-b6");
							vitamin_b6.setAttribute("per", "-%");
							dailyValues.appendChild(vitamin_b6);

							Element mag = document.createElement("magnesium");
							mag.setAttribute("per", "-%");
							dailyValues.appendChild(mag);

							Element folate = document.createElement("folate");
							folate.setAttribute("per", "-%");
							dailyValues.appendChild(folate);
						}
					}
				}

			} else {

				Element mainRootElement = document.createElement("dvo-print-job");
				document.appendChild(mainRootElement);

				ShoppingList sl = selectedShoppingList;
				Element shoppingList = document.createElement("shopping-list");
				mainRootElement.appendChild(shoppingList);
				Element content = null;
				Element currentCategory = null;
				String currentCategoryName = "";

				// items
				for (ShoppingListItem slItem : (List<ShoppingListItem>) (List) sl.getItems()) {

					// A header opens a new category but does not attach it; it is attached only
					// when an item lands in it, so a header with no items left prints nothing. Its
					// name is remembered for sub-headers.
					if (slItem.isHeader()) {
						content = document.createElement("category");
						content.setAttribute("name", slItem.getItemName());
						currentCategoryName = slItem.getItemName();
						currentCategory = content;
						continue;
					} else if (slItem.isSubHeader()) {// sub header

						// A sub-header replaces the current category with one named after the last
						// header, e.g. header Produce and sub-header Fruit give "[Produce] Fruit".
						// Before any header the remembered name is empty, so the sub-header is
						// ignored and items keep going to the current category.
						if (!currentCategoryName.isEmpty()) {
							currentCategory = document.createElement("category");

							String categoryName = "[" + currentCategoryName + "] " + slItem.getItemName();
							currentCategory.setAttribute("name", categoryName);

							continue;
						}
					} else {

						if (!slItem.isHaveit()) {// dont add if have it!

							// strip <br> from user-added item text
							String itemName = "";
							if (slItem.isUseradded()) {
								itemName = slItem.getItemName().replace("<br>", "");
							} else {
								itemName = slItem.getItemName();
							}

							// Rows whose name contains this text are left out of the print.
							if (!itemName.contains("enter new items here")) {
								// Attaching again moves the same node to the end, so a category
								// with items ends after the last one; items before any header
								// go into a category without a name.
								if (currentCategory == null) {
									currentCategory = document.createElement("category");
								}
								shoppingList.appendChild(currentCategory);

								Element node = document.createElement("item");
								node.setAttribute("name", itemName);
								// qty-needed takes the item's measure and brand takes its best-buy
								// text.
								node.setAttribute("qty-needed", slItem.getMeasure());
								node.setAttribute("brand", slItem.getBestBuy());
								currentCategory.appendChild(node);
							}
						}
					}
				}

				// The nutrition block is appended after all categories, so it ends the
				// shopping-list; a nutrient missing from the list prints as an empty attribute, as
				// both lookups return "" when no entry matches.
				List<NutritionDailyVaue> dailyVal = sl.getDailyVal();
				Element nutritionInfo = document.createElement("nutrition-info");
				// what the values are: the list's total, or the part of it the settings divide by
				nutritionInfo.setAttribute("servings", sl.getServings());
				shoppingList.appendChild(nutritionInfo);

				// calories
				Element calories = document.createElement("calories");

				String caloriesPerServingCal = findAmountPerServing(dailyVal, "CALORIES");
				String caloriesPerServingCalFromFat = findAmountPerServing(dailyVal, "CALORIES_FROM_FAT");

				calories.setAttribute("amt", caloriesPerServingCal);
				calories.setAttribute("from-fat", caloriesPerServingCalFromFat);
				nutritionInfo.appendChild(calories);

				// daily values
				Element dailyValues = document.createElement("daily-values");
				// total fat
				Element row = document.createElement("row");
				// indent is 1 for saturated fat, dietary fiber and sugars and 0 for every other
				// row; pdv takes the entry's daily value, looked up by the same key as amt.
				row.setAttribute("name", "Total Fat");
				row.setAttribute("amt", findAmountPerServing(dailyVal, "TOTAL_FAT"));
				row.setAttribute("indent", "0");
				row.setAttribute("pdv", findDailyValue(dailyVal, "TOTAL_FAT"));
				dailyValues.appendChild(row);
				// saturated fat
				row = document.createElement("row");
				row.setAttribute("name", "Saturated Fat");
				row.setAttribute("amt", findAmountPerServing(dailyVal, "SATURATED_FAT"));
				row.setAttribute("indent", "1");
				row.setAttribute("pdv", findDailyValue(dailyVal, "SATURATED_FAT"));
				dailyValues.appendChild(row);
				// Cholesterol
				row = document.createElement("row");
				row.setAttribute("name", "Cholesterol");
				row.setAttribute("amt", findAmountPerServing(dailyVal, "CHOLESTEROL"));
				row.setAttribute("indent", "0");
				row.setAttribute("pdv", findDailyValue(dailyVal, "CHOLESTEROL"));
				dailyValues.appendChild(row);
				// Sodium
				row = document.createElement("row");
				row.setAttribute("name", "Sodium");
				row.setAttribute("amt", findAmountPerServing(dailyVal, "SODIUM"));
				row.setAttribute("indent", "0");
				row.setAttribute("pdv", findDailyValue(dailyVal, "SODIUM"));
				dailyValues.appendChild(row);
				// Total Carbohydrate
				row = document.createElement("row");
				row.setAttribute("name", "Total Carbohydrate");
				row.setAttribute("amt", findAmountPerServing(dailyVal, "TOTAL_CARBOHYDRATE"));
				row.setAttribute("indent", "0");
				row.setAttribute("pdv", findDailyValue(dailyVal, "TOTAL_CARBOHYDRATE"));
				dailyValues.appendChild(row);
				// Dietary fiber
				row = document.createElement("row");
				row.setAttribute("name", "Dietary Fiber");
				row.setAttribute("amt", findAmountPerServing(dailyVal, "DIETARY_FIBER"));
				row.setAttribute("indent", "1");
				row.setAttribute("pdv", findDailyValue(dailyVal, "DIETARY_FIBER"));
				dailyValues.appendChild(row);
				// Sugars
				row = document.createElement("row");
				// Sugars gets no pdv attribute, only an amount.
				row.setAttribute("name", "Sugars");
				row.setAttribute("amt", findAmountPerServing(dailyVal, "SUGARS"));
				row.setAttribute("indent", "1");
				dailyValues.appendChild(row);
				// protein
				row = document.createElement("row");
				row.setAttribute("name", "Protein");
				row.setAttribute("amt", findAmountPerServing(dailyVal, "PROTEIN"));
				row.setAttribute("indent", "0");
				row.setAttribute("pdv", findDailyValue(dailyVal, "PROTEIN"));
				dailyValues.appendChild(row);
				nutritionInfo.appendChild(dailyValues);
				// vitamins
				Element vitamins = document.createElement("vitamins");
				// The vitamins block lists Vitamin A, Vitamin C, calcium and iron, each with only
				// a pdv from the daily value.
				Element vitamin = document.createElement("vitamin");
				vitamin.setAttribute("name", "Vitamin A");
				vitamin.setAttribute("pdv", findDailyValue(dailyVal, "VITAMIN_A"));
				vitamins.appendChild(vitamin);
				// vitamin
				vitamin = document.createElement("vitamin");
				vitamin.setAttribute("name", "Vitamin C");
				vitamin.setAttribute("pdv", findDailyValue(dailyVal, "VITAMIN_C"));
				vitamins.appendChild(vitamin);
				// calcium
				vitamin = document.createElement("vitamin");
				vitamin.setAttribute("name", "Calcium");
				vitamin.setAttribute("pdv", findDailyValue(dailyVal, "CALCIUM"));
				vitamins.appendChild(vitamin);
				// Iron
				vitamin = document.createElement("vitamin");
				vitamin.setAttribute("name", "Iron");
				vitamin.setAttribute("pdv", findDailyValue(dailyVal, "IRON"));
				vitamins.appendChild(vitamin);
				nutritionInfo.appendChild(vitamins);
			}

			// The refresher carries the selected list and the isChecked flag into the preview
			// call.
			Refresher refresher = new Refresher(null, false, false, false, null, false, selectedShoppingList, isChecked, false, false);

			// Repeats the layout test from the top so the transform name matches the root element
			// that was built: nutrition.xml for nutritional-information, shoplist.xml for
			// dvo-print-job.
			String tranformFileName = isChecked && Version.isVersion11() ? "nutrition.xml" : "shoplist.xml";
			AppFileUtils.previewPrint(tranformFileName, document, refresher, false, null, PrintType.LIST);

		} catch (Throwable e) {
			// The original Throwable leaves unchanged; sneakyThrow never returns, so this throw
			// only satisfies the compiler.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Returns the per-serving amount of the first entry whose name equals the key exactly, or ""
	 * when none does; e.g. with two SODIUM entries the first one's amount is used.
	 */
	private static String findAmountPerServing(List<NutritionDailyVaue> dailyVal, String name) {
		String result = "";

		for (NutritionDailyVaue val : dailyVal) {
			if (val.getName().equals(name)) {
				result = val.getAmtPerServing();
				break;
			}
		}

		return result;
	}

	/**
	 * Same scan as findAmountPerServing but returns the daily value; an absent key yields "",
	 * which becomes an empty attribute.
	 */
	private static String findDailyValue(List<NutritionDailyVaue> dailyVal, String name) {
		String result = "";

		for (NutritionDailyVaue val : dailyVal) {
			if (val.getName().equals(name)) {
				result = val.getDailyVal();
				break;
			}
		}

		return result;
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The erased cast cannot fail, so every throwable passes through as it is.
		throw (T) thrown;
	}
}
