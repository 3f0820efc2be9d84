/*
 * Turns a recipe-capture JSON result into a Recipe as a Gson deserializer. The result's code
 * decides the path: either of two accepted codes leads to reading the nested "recipe" object, and
 * any other code raises an ImportException. Summary and metadata go into the description, steps
 * and source into the instructions, and each ingredient entry is matched against foods, brands and
 * units through the service objects. A capture whose format is UNKNOWN sets two static flags on
 * other classes to true, and nothing here sets them back.
 */
package com.taldelin.dralevia.ui.json;

import com.taldelin.dralevia.core.capture.JsonSupport;
import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.BrandService;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.UnitsService;
import com.taldelin.dralevia.ui.commands.CaptureHandler;
import com.taldelin.dralevia.ui.importer2.ImportException;
import com.taldelin.dralevia.ui.importer2.ImportFlags;
import com.taldelin.dralevia.ui.importer2.RecipeCapture;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The unit and ingredient services are injected through the setters at the end and must be set
 * before deserializing input that has ingredients; brands come from the ServiceFactory singleton
 * instead.
 */
public final class RecipeCaptureDeserializer implements JsonDeserializer<Recipe> {

	private UnitsService unitsService;
	private IngredientService ingredientService;
	
	@Override
	public Recipe deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) {

		Recipe recipe = parseRecipe(json);
		
		return recipe;
	}

	/**
	 * Input that is not a JSON object skips all parsing and yields an empty Recipe with an empty
	 * ingredient list. A success code with no "recipe" member returns null.
	 */
	private Recipe parseRecipe(JsonElement json) {
		Recipe recipe = new Recipe();
		if (json.isJsonObject()) {
			JsonObject jRecipeResult = json.getAsJsonObject();
			JsonElement jResultElement = jRecipeResult.get("code");
			String resultCode = jResultElement == null ? null : jResultElement
					.getAsString();

			JsonElement jResultMessage = jRecipeResult.get("message");
			String message = jResultMessage == null ? null : jResultMessage
					.getAsString();

			// Both accepted codes are full dotted names compared case-insensitively. A missing
			// code counts as a failure and goes to the else branch.
			if (resultCode != null
					&& (resultCode
							.equalsIgnoreCase("com.taldelin.cloud.api.model.RecipeCaptureResult.Code.SUCCESS") || 
							resultCode.equalsIgnoreCase("com.taldelin.cloud.services.capture.ErrorCode.RECIPE_FORMAT_UNKNOWN"))) {
				try {

					JsonElement jRecipe = jRecipeResult.get("recipe");
					JsonObject jsonRecipe = jRecipe == null ? null
							: jRecipe.getAsJsonObject();

					if (jsonRecipe == null) {
						return null;
					}
					
					JsonElement jFormat = jsonRecipe.get("format");					
					if (JsonSupport.isNonNullPrimitive(jFormat)){
						if ("UNKNOWN".equalsIgnoreCase(jFormat.getAsString())) {							
							// These static flags are only ever set to true here, so they stay true
							// for later captures unless other code clears them.
							CaptureHandler.recipeParsed = true;
							RecipeCapture.incompleteRecipe = true;
						} 						
					}					
					
					
					JsonElement jSummary = jsonRecipe.get("summary");
					if (jSummary != null){
						recipe.setDescription(jsonRecipe.get("summary")
							.getAsString());
					}

					// Build Additional Notes Fields - author, tt, servings,
					// reciptyp
					JsonElement jAuthor = jsonRecipe.get("author");
					JsonElement jTotalTime = jsonRecipe.get("totalTime");
					JsonElement jRecipeType = jsonRecipe.get("recipeType");
					JsonElement jServings = null;
				

					StringBuilder additionalMetaDataStrBuilder = new StringBuilder();
					// Each present field goes on its own labelled line. For example, author "A"
					// and total time "30 min" give "Author: A\nTotal Time: 30 min", which
					// formatParagraphs later turns into "Author: A\n\nTotal Time: 30 min".
					if (hasValue(jAuthor)) {
						if (additionalMetaDataStrBuilder.length() > 0) {
							additionalMetaDataStrBuilder.append('\n');
						}
						additionalMetaDataStrBuilder
								.append("Author: ")
								.append(jAuthor.getAsString());
					}

					if (hasValue(jRecipeType)) {
						if (additionalMetaDataStrBuilder.length() > 0) {
							additionalMetaDataStrBuilder.append('\n');
						}
						additionalMetaDataStrBuilder
								.append("Recipe Type: ")
								.append(jRecipeType.getAsString());
					}
					if (hasValue(jTotalTime)) {
						if (additionalMetaDataStrBuilder.length() > 0) {
							additionalMetaDataStrBuilder.append('\n');
						}
						additionalMetaDataStrBuilder
								.append("Total Time: ")
								.append(jTotalTime.getAsString());
					}
					if (hasValue(jServings)) {
						if (additionalMetaDataStrBuilder.length() > 0) {
							additionalMetaDataStrBuilder.append('\n');
						}
						additionalMetaDataStrBuilder
								.append(jServings.getAsString());
					}
				
					String additionalNotes = additionalMetaDataStrBuilder.toString();
					if (!(additionalNotes == null || additionalNotes.isEmpty())) {

						String currentDesc = recipe.getDescription();
						if (!(currentDesc == null || currentDesc.isEmpty())) {
							// When there is no summary, currentDesc is null and the concatenation
							// below starts with the text "null". The replace that follows exists
							// to strip it.
							currentDesc += "\n";
						}
						
						String checkNotes = formatParagraphs(additionalNotes);
						if (!(checkNotes == null || checkNotes.isEmpty())){
							additionalNotes = currentDesc + checkNotes;
							
							// Remove "null" text if present
							additionalNotes = additionalNotes.replace("null", "");
							
							// set to recipe description field
							recipe.setDescription(additionalNotes);							
						}
					}

					JsonElement jPrepTime = jsonRecipe.get("prepTime");
					if (hasValue(jPrepTime)) {
						recipe.setPrepTimeString(jPrepTime.getAsString());
					}

					JsonElement jCookTime = jsonRecipe.get("cookTime");
					if (hasValue(jCookTime)) {
						recipe.setCookTimeString(jCookTime.getAsString());
					}
					
					// Instructions may be an array of steps or a single string. Both forms pass
					// through formatParagraphs, so each non-blank line becomes its own paragraph.
					JsonElement jInstructions = jsonRecipe.get("instructions");
					if (jInstructions != null && jInstructions.isJsonArray()) {
						// Instructions
						JsonArray instructionArray = jInstructions != null ? jInstructions.getAsJsonArray() : null;
						if (instructionArray != null && instructionArray.size() > 0) {
							
							StringBuilder instSbuilder = new StringBuilder();
							
							for (JsonElement currElement : instructionArray) {
								if (instSbuilder.length() > 0) {
									instSbuilder.append('\n');
								}	
								instSbuilder.append(currElement.getAsString());
							}	
							
							String strInstructions = formatParagraphs(instSbuilder.toString());
							recipe.setInstructions(strInstructions);
						}
					} else if (jInstructions !=null && jInstructions.isJsonPrimitive()) {
						
						String strInstructions = jInstructions.getAsString();
						if (!(strInstructions == null || strInstructions.isEmpty())){
							strInstructions = formatParagraphs(strInstructions);
							recipe.setInstructions(strInstructions);
							
						}						
					}

					JsonElement jSourceUrl = jsonRecipe.get("sourceUrl");
					if (hasValue(jSourceUrl)) {
						String baseUrl = jSourceUrl.getAsString();
						String clickableUrl = baseUrl;
						if (baseUrl != null && !baseUrl.isEmpty()) {
							clickableUrl = clickableUrl.replace("https", "");
							clickableUrl = clickableUrl.replace("http", "");
							clickableUrl = clickableUrl.replace("//", "");
							clickableUrl = clickableUrl.replace(":", "");
							String[] parts = clickableUrl.split("/");
							if (parts[0] != null && !parts[0].isEmpty()) {
								clickableUrl = parts[0];
								clickableUrl = clickableUrl.replace("www.", "");
							}
						}
						String strUrl;
						if (isWebUrl(baseUrl)) {
							strUrl = "Source: "
									+ "<a href=\"" + escapeHtml(baseUrl) + "\">" + escapeHtml(clickableUrl)
									+ "</a>";
						} else {
							strUrl = "Source: " + escapeHtml(baseUrl);
						}

						if (!(strUrl == null || strUrl.isEmpty())) {
							String strInstructions = recipe.getInstructions();
							if (!(strInstructions == null || strInstructions
									.isEmpty())) {
								// The source line is appended after a blank line so it follows the
								// instructions as a separate paragraph, or becomes the whole
								// instructions when there are none.
								strUrl = strInstructions + '\n' + '\n' + strUrl;
							}
							recipe.setInstructions(strUrl);						
						}
					}

					JsonElement jName = jsonRecipe.get("name");
					if (hasValue(jName)) {
						recipe.setTitle(jName.getAsString());
					}

					// Photo
					JsonElement jphoto = jsonRecipe.get("photo");
					if (hasValue(jphoto)) {
						recipe.setImageurl(jphoto.getAsString());
					}

					// Yield
					JsonElement jYield = jsonRecipe.get("yield");
					if (hasValue(jYield)) {
						recipe.setYield(jYield.getAsString());
					} else {
						// Yield is never left unset; a missing or empty value becomes the empty
						// string.
						recipe.setYield("");
					}

					// calculate serves		
					jServings = jsonRecipe.get("serves");					
					// Servings keep only the first run of digits once letters are removed. For
					// example, "Serves 4-6" becomes "4-6" and gives 4. Values such as "a few"
					// (nothing left) or "0" (count not above zero) fall back to 1.
					if (hasValue(jServings)) {
						String currServingString = jServings.getAsString();
						
						// strip out all letters
						String currentServing = currServingString.replaceAll(
								"[a-zA-Z]", "");
						if (!(currentServing = currentServing.trim()).isEmpty()) {

							Pattern pattern = Pattern.compile("\\d+",
									Pattern.DOTALL);
							int servingCount = 0;

							if (currentServing != null) {

								Matcher matcher = pattern
										.matcher(currentServing);
								if (matcher.find()) {
									String some = matcher.group();
									servingCount = Integer.parseInt(some);
								}
							}

							if (servingCount > 0) {
								recipe.setServes(servingCount);
							} else {
								recipe.setServes(1);
							}
						} else {
							recipe.setServes(1);
						}
					} else {
						recipe.setServes(1);
					}

					JsonElement jIngredients = jsonRecipe.get("ingredients");
					if (jIngredients != null) {
						parseIngredients(jIngredients, recipe);
					}

					recipe.setRank(0);

				} catch (Exception e) {
					// Any failure while reading the body becomes an ImportException with
					// ImportFlags.ONE carrying the original message. Gson throws, for example,
					// when getAsString meets an object or getAsJsonObject meets a non-object.
					throw new ImportException(ImportFlags.ONE, e.getMessage());
				}
			}  else {
				if (message == null || message.isEmpty()){
					message = "Recipe Capture Failed";
				}
				// Failed captures use ImportFlags.TWO, with the server message or a default text
				// when the message is absent or empty.
				throw new ImportException(ImportFlags.TWO, message);

			}
		}

		// Guarantees callers a non-null ingredient list even when no ingredients were parsed.
		if (recipe.getIngredients() == null){
			recipe.setIngredients(new ArrayList<Ingredient>());
		}
		
		return recipe;
	}

	private static boolean isWebUrl(String url) {
		String lower = url.trim().toLowerCase(Locale.ROOT);
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	/**
	 * Replaces the five HTML-special characters &, <, >, double quote and single quote, so source
	 * text placed inside the anchor markup cannot break it.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder escaped = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&': escaped.append("&amp;"); break;
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			case '"': escaped.append("&quot;"); break;
			case '\'': escaped.append("&#39;"); break;
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

	// Drops blank lines and separates the remaining lines with an empty line
	private static String formatParagraphs(String text) {
		if (text == null) {
			return "";
		}
		// Lines keep their own leading spaces. For example, "a\n\n b\n" yields "a\n\n b".
		String[] lines = text.split("[\n]");
		StringBuilder paragraphs = new StringBuilder();
		for (String line : lines) {
			if (!line.trim().isEmpty()) {
				if (!paragraphs.toString().isEmpty()) {
					paragraphs.append("\n\n");
				}
				paragraphs.append(line);
			}
		}
		return paragraphs.toString();
	}
	
	/**
	 * Builds the ingredient list in array order and replaces the recipe's list with it. Anything
	 * other than a JSON array leaves the recipe untouched.
	 */
	private void parseIngredients(JsonElement json, Recipe recipe) {

		if (!(json.isJsonArray() && !json.isJsonNull())) {
			return;
		}

		Collection<Ingredient> ingredientSet = new ArrayList<Ingredient>();

		JsonArray jIngredients = json.getAsJsonArray();

		int count = 0;

		// handle current ingredients
		for (JsonElement jCurrIngredient : jIngredients) {
			// Null entries are skipped without using a display order, so orders stay consecutive
			// over the kept ingredients.
			if (!jCurrIngredient.isJsonNull()) {

				JsonObject jObject = jCurrIngredient.getAsJsonObject();

				Ingredient ingredient = new Ingredient();

				ingredient.setDisplayOrder(count++);

				// Food
				JsonElement jFood = jObject.get("ingredient");
				if (hasValue(jFood)) {

					// The food is matched by exact name and then by plural name, taking the first
					// match. An unmatched name is kept as the post-qualifier so its text is not
					// lost.
					String foodName = jFood.getAsString();
					if (!(foodName == null || foodName.isEmpty())) {
						List<Food> foodMatches = ingredientService
								.findFoodByName(foodName);

						if (foodMatches != null && !foodMatches.isEmpty()) {
							Food match = foodMatches.get(0);
							ingredient.setFood(match);
						} else {
							foodMatches = ingredientService
									.findFoodByPluralName(foodName);
							if (foodMatches != null && !foodMatches.isEmpty()) {
								Food match = foodMatches.get(0);
								ingredient.setFood(match);
							} else {
								ingredient.setPostQualifier(jFood.getAsString());
							}
						}
					}

				}

				// Brand
				JsonElement jBrand = jObject.get("brand");
				if (jBrand != null && !jBrand.isJsonNull()) {
					// Brand search is scoped by food id, so a brand is looked up only for a
					// matched food with an id; otherwise the brand text is ignored. Only the first
					// brand match is used.
					if (ingredient.getFood() != null
							&& ingredient.getFood().getId() != null) {
						BrandService brandService = ServiceFactory
								.getInstance().getBrandService();
						String brandName = jBrand.getAsString();
						if (!brandName.isEmpty()) {
							List<Brand> brandMatches = brandService
									.findBrandByFoodIdBrandName(ingredient
											.getFood().getId(),
											jBrand.getAsString());
							for (Brand match : brandMatches) {
								ingredient.setBrand(match);
								break;
							}
						}
					}
				}

				// Ingredient Suffix
				JsonElement jSuffix = jObject.get("ingredientSuffix");
				if (hasValue(jSuffix)) {
					// The suffix is appended after any unmatched food name with one space; for
					// example, food "basil" plus suffix "leaves" gives "basil leaves".
					String postQualifier = ingredient.getPostQualifier();
					if (postQualifier != null) {
						postQualifier += (" " + jSuffix.getAsString());
						ingredient.setPostQualifier(postQualifier);
					} else {
						ingredient.setPostQualifier(jSuffix.getAsString());
					}
				}

				// Ingredient Prefix
				JsonElement jPrefix = jObject.get("ingredientPrefix");
				// The prefix is set before the units are handled so that unit text that cannot be
				// matched can be put in front of it.
				if (hasValue(jPrefix)) {
					ingredient.setPreQualifier(jPrefix.getAsString());
				}

				// Quantity
				JsonElement jQuantity = jObject.get("quantity");

				// Unit
				JsonElement jUnit = jObject.get("units");

				// add quantity and unit if exist
				if (hasValue(jQuantity) || hasValue(jUnit)) {

					// Create new amount
					Amount currentAmount = new Amount();

					// quantity
					if (hasValue(jQuantity)) {
						String quantityString = jQuantity.getAsString();
						currentAmount.setQuantityString(quantityString);
					}

					// Units: look up by name, plural name, then abbreviation
					if (hasValue(jUnit)) {
						String unitName = jUnit.getAsString();
						if (!(unitName == null || unitName.isEmpty())) {
							List<Unit> unitMatches = unitsService
									.findUnitByName(unitName);
							if (unitMatches != null && !unitMatches.isEmpty()) {
								Unit unit = unitMatches.get(0);
								currentAmount.setUnit(unit);
							} else {

								unitMatches = unitsService
										.findUnitByPluralName(unitName);
								if (unitMatches != null
										&& !unitMatches.isEmpty()) {
									Unit unit = unitMatches.get(0);
									currentAmount.setUnit(unit);
								} else {

									// Abbreviation lookup retries with a trailing "." removed and
									// then with the last "s" removed. For example, "tbsps." is
									// tried as "tbsps." itself, then "tbsps", then "tbsp".
									unitMatches = unitsService
											.findUnitByAbbrvName(unitName);
									if (!(unitMatches != null && !unitMatches
											.isEmpty())) {
										if (unitName.endsWith(".")) {
											unitName = unitName.substring(0,
													unitName.lastIndexOf("."));
											unitMatches = unitsService
													.findUnitByAbbrvName(unitName);
										}
									}

									if (!(unitMatches != null && !unitMatches
											.isEmpty())) {
										if (unitName.endsWith("s")) {
											unitName = unitName.substring(0,
													unitName.lastIndexOf("s"));
											unitMatches = unitsService
													.findUnitByAbbrvName(unitName);
										}
									}

									if (unitMatches != null
											&& !unitMatches.isEmpty()) {
										Unit unit = unitMatches.get(0);
										currentAmount.setUnit(unit);
									} else {

										// An unknown unit keeps its original text, including any
										// trimmed "." or "s", placed before the prefix with a
										// space, for example "pinch" plus "fresh" gives "pinch
										// fresh".
										if (ingredient.getPreQualifier() != null) {
											String preQualifier = ingredient
													.getPreQualifier();
											preQualifier = jUnit.getAsString()
													+ ' ' + preQualifier;
											ingredient
													.setPreQualifier(preQualifier);
										} else {
											ingredient.setPreQualifier(jUnit
													.getAsString());
										}
									}
								}
							}
						}
					}
					ingredient.setAmount(currentAmount);
				} else {
					// Every ingredient ends up with a non-null Amount, which is empty when neither
					// quantity nor units are present.
					ingredient.setAmount(new Amount());
				}

				JsonElement jIngredientFullText = jObject
						.get("ingredientFulltext");
				// The full text is used only when no food, qualifiers, quantity or unit were
				// found.
				if (ingredient.getFood() == null
						&& ingredient.getPreQualifier() == null
						&& ingredient.getPostQualifier() == null
						&& !(hasValue(jQuantity) || hasValue(jUnit))) {
					if (hasValue(jIngredientFullText)) {

						ingredient.setPostQualifier(jIngredientFullText
								.getAsString());
					}
				}

				ingredientSet.add(ingredient);
			}
		}

		recipe.setIngredients(ingredientSet);

	}

	/**
	 * Non-empty arrays and non-empty primitives, numbers and booleans included, count as values.
	 * Objects, JSON null, missing members, empty strings and empty arrays do not.
	 */
	private static boolean hasValue(JsonElement element) {
		boolean isValue = false;
		if (element != null && !element.isJsonNull()) {
			if ((element.isJsonArray() && element.getAsJsonArray().size() > 0)
					|| (element.isJsonPrimitive()
							&& element.getAsJsonPrimitive().getAsString() != null && !element
							.getAsJsonPrimitive().getAsString().isEmpty())) {
				isValue = true;
			}
		}
		return isValue;
	}

	/**
	 * Used for unit lookups in parseIngredients, and only when an ingredient has a units value.
	 */
	public void setUnitsService(UnitsService unitsService) {
		this.unitsService = unitsService;
	}

	/**
	 * Used for food lookups in parseIngredients, which run for each ingredient with a non-empty
	 * "ingredient" value.
	 */
	public void setIngredientService(IngredientService ingredientService) {
		this.ingredientService = ingredientService;
	}
}
