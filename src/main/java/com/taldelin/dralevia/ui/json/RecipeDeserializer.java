/*
 * Builds a Recipe from a Gson JSON tree whose fields sit under a nested "recipe" object, reading
 * text fields, instructions, image, yield, servings and an ingredients array. Gson calls
 * deserialize, which hands the element to parseRecipe; parseRecipe fills the scalar fields and
 * then calls parseIngredients, which resolves each entry against the injected unit, ingredient and
 * brand services. Those services must be set through the setters before deserializing; otherwise
 * the lookups throw, and like every other exception during parsing this is rethrown as
 * ImportException with ImportFlags.ONE. Ingredient text that matches no food or unit is kept as
 * qualifier text.
 */
package com.taldelin.dralevia.ui.json;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.BrandService;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.UnitsService;
import com.taldelin.dralevia.ui.importer2.ImportException;
import com.taldelin.dralevia.ui.importer2.ImportFlags;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;

/**
 * Apart from the injected services, all parsing state lives in local variables.
 */
public final class RecipeDeserializer implements JsonDeserializer<Recipe> {

  /* internal services */

  private UnitsService unitsService;
  /**
   * Resolves cleaned ingredient text to Food, trying singular names first and then plural names.
   */
  private IngredientService ingredientService;
  /**
   * Matched by the raw brand string; the first brand the returned set's iterator yields is used.
   */
  private BrandService brandService;

  /* method implementations */


  private Recipe parseRecipe(final JsonElement json) {

    // Created before the type check, so a non-object input yields an empty Recipe with an empty
    // ingredient list rather than null.
    final Recipe recipe = new Recipe();


    if (json.isJsonObject()) {
      final JsonObject jsonObject = json.getAsJsonObject();

      JsonElement elem = null;
      try {

        // parse actual recipe payload
        JsonObject recipeObject = null;
        elem = jsonObject.get("recipe");
        // A missing "recipe" key returns null, which also skips the ingredient default below. A
        // non-object value makes getAsJsonObject throw, which is wrapped as ImportException.
        if ((recipeObject = (elem == null) ? null : elem
            .getAsJsonObject()) == null) {
          return null;
        }

        // description
        if (recipeObject.get("description") != null && recipeObject.get("description") != JsonNull.INSTANCE) {
          // Only the exact spelling "<br/>" becomes CRLF; "<br>" or "<br />" are left as they are.
          recipe.setDescription(recipeObject.get("description").getAsString().replace("<br/>", "\r\n"));
        }

        // title
        elem = recipeObject.get("name");
        if (hasValue(elem)) {
          recipe.setTitle(elem.getAsString());
        }

        // prep time
        elem = recipeObject.get("prepTime");
        if (hasValue(elem)) {
          recipe.setPrepTimeString(elem.getAsString());
        }

        // cook time
        elem = recipeObject.get("cookTime");
        if (hasValue(elem)) {
          recipe.setCookTimeString(elem.getAsString());
        }

        // instructions
        elem = recipeObject.get("instructions");
        // possibly list
        if (elem != null && elem.isJsonArray()) {
          // Entries are joined with single newlines, and formatInstructions then turns each
          // non-blank line into a paragraph, e.g. ["Mix", "", "Bake"] gives "Mix\n\nBake".
          JsonArray elArray = elem.getAsJsonArray();
          if (elArray != null && elArray.size() > 0) {

            StringBuilder b = new StringBuilder();
            final Iterator<JsonElement> iterator = elArray.iterator();
            while (iterator.hasNext()) {

              elem = iterator.next();
              if (b.length() > 0) {
                b.append('\n');
              }
              // An object or array entry makes getAsString throw, which aborts the whole import.
              b.append(elem.getAsString());
            }
            String parsedString = b.toString();
            parsedString = formatInstructions(parsedString);
            recipe.setInstructions(parsedString);
          }
        } else if (elem != null && elem.isJsonPrimitive()) {
          String s = elem.getAsString();
          if (s != null && !s.isEmpty()) {
            s = formatInstructions(s);

            recipe.setInstructions(s);
          }

        }

        // imageUrl
        elem = recipeObject.get("imageUrl");
        if (hasValue(elem)) {
          recipe.setImageurl(elem.getAsString());
        }

        // photo
        elem = recipeObject.get("photo");
        // Read after "imageUrl", so "photo" wins when both are present.
        if (hasValue(elem)) {
          recipe.setImageurl(elem.getAsString());
        }

        // yield
        elem = recipeObject.get("yield");
        if (hasValue(elem)) {
          recipe.setYield(elem.getAsString());
        } else {
          // Yield is never left null; an absent or empty value becomes "".
          recipe.setYield("");
        }

        // serves
        elem = recipeObject.get("serves");
        if (hasValue(elem)) {
          final String s = elem.getAsString();

          // Letters are stripped and the first digit run is taken, e.g. "Serves 4-6" becomes "4-6"
          // and then 4. A digit run too large for int makes parseInt throw, which is wrapped as
          // ImportException.
          String digitString = s.replaceAll("[a-zA-Z]", "");
          digitString = digitString.trim();

          if (!digitString.isEmpty()) {
            int val = 0;

            String re = "\\d+";
            Pattern p = Pattern.compile(re, Pattern.DOTALL);
            Matcher m;
            if (digitString != null && (m = p.matcher(digitString)).find()) {
              val = Integer.parseInt(m.group());
            }

            // A value of zero, or text with no digits such as "½", falls back to 1, so serves is
            // at least 1.
            if (val > 0) {
              recipe.setServes(val);
            } else {
              recipe.setServes(1);
            }
          } else {
            recipe.setServes(1);
          }

        } else {
          recipe.setServes(1);
        }

        // ingredients
        elem = recipeObject.get("ingredients");
        if (elem != null) {
          parseIngredients(elem, recipe);
        }

        recipe.setRank(0);

      } catch (Exception e) {
        final String message = e.getMessage();
        // The message may be null when the caught exception carries none.
        throw new ImportException(ImportFlags.ONE, message);
      }
    }

    // Guarantees a non-null list when "ingredients" is absent or is not an array.
    if (recipe.getIngredients() == null) {
      recipe.setIngredients(new ArrayList<Ingredient>());
    }

    return recipe;
  }

  /**
   * Trimming is used only to decide whether a line is blank. The untrimmed line is appended, so
   * indentation and a trailing "\r" survive, e.g. "a\r\nb" becomes "a\r\n\nb".
   */
  private static String formatInstructions(final String s) {

    // sanity check
    if (s == null) {
      return "";
    }

    final String[] parts = s.split("[\n]");
    final StringBuilder b = new StringBuilder();

    for (final String s0 : parts) {
      final String s1 = s0.trim();

      // skip empty lines
      if (!s1.isEmpty()) {

        // if we have buffered content already, add two new lines
        if (!b.toString().isEmpty()) {
          b.append("\n\n");
        }

        // add the current line and continue
        b.append(s0);
      }
    }

    return b.toString();
  }

  private void parseIngredients(final JsonElement elem, final Recipe recipe) {

    // A non-array value returns without setting ingredients and leaves the caller's default to
    // apply.
    if (!elem.isJsonArray() || elem.isJsonNull()) {
      return;
    }

    // allocate collection
    final Collection<Ingredient> collection = new ArrayList<Ingredient>();

    // parse elements
    int idx = 0;
    final JsonArray elems = elem.getAsJsonArray();
    for (JsonElement itemElem : elems) {
      // Null entries are skipped without consuming an index, so displayOrder stays contiguous. A
      // non-object entry throws at getAsJsonObject.
      if (!itemElem.isJsonNull()) {

        // current JSON object
        final JsonObject item = itemElem.getAsJsonObject();

        // new ingredient
        final Ingredient ingredient = new Ingredient();
        ingredient.setDisplayOrder(idx++);

        // add to recipe
        collection.add(ingredient);

        // food
        JsonElement fieldElem = item.get("ingredient");
        if (hasValue(fieldElem)) {
          String s = fieldElem.getAsString();
          if (s != null) {
            // Jsoup strips tags and decodes entities for the lookup. The fallback below stores the
            // raw string, markup included.
            s = Jsoup.parse(s).text();
            s = s.trim();
            if (s != null && !s.isEmpty()) {

              // try food via singular name
              List<Food> foodList = ingredientService.findFoodByName(s);
              if (foodList == null || foodList.isEmpty()) {
                // try food via plural name
                foodList = ingredientService.findFoodByPluralName(s);
              }

              // set if found
              if ((foodList != null) && (!foodList.isEmpty())) {
                // Only the first match is used when several foods share the name.
                ingredient.setFood(foodList.get(0));
              } else {
                ingredient.setPostQualifier(fieldElem.getAsString());
              }
            }
          }
        }

        // brand
        fieldElem = item.get("brand");
        if (fieldElem != null && (!fieldElem.isJsonNull())) {
          // Unlike the other fields this does not use hasValue, so an empty string still triggers
          // a lookup.
          Set<Brand> brands = brandService.findAllBrandsByName(fieldElem.getAsString());
          if (!brands.isEmpty()) {
            Iterator<Brand> iterator = brands.iterator();
            if (iterator.hasNext()) {
              Brand brand = iterator.next();
              ingredient.setBrand(brand);
            }
          }
        }

        // QUALIFIERS

        // post qualifier
        fieldElem = item.get("ingredientSuffix");
        if (hasValue(fieldElem)) {
          // Appended after any unmatched food text with a space, e.g. "shallots" plus suffix
          // "finely chopped" gives "shallots finely chopped".
          final String postQualifier = ingredient.getPostQualifier();
          if (postQualifier != null) {
            ingredient.setPostQualifier(postQualifier + " " + fieldElem.getAsString());
          } else {
            ingredient.setPostQualifier(fieldElem.getAsString());
          }
        }

        // pre qualifier
        fieldElem = item.get("ingredientPrefix");
        if (hasValue(fieldElem)) {
          // Set before unit resolution, because an unmatched unit is later prepended to this
          // value.
          ingredient.setPreQualifier(fieldElem.getAsString());
        }

        // AMOUNT (QUANTITY + UNIT)

        JsonElement quantityElem = item.get("quantity");
        JsonElement unitElem = item.get("units");
        // With neither quantity nor unit, an empty Amount is still set, so parsed ingredients
        // never have a null amount.
        if (!hasValue(quantityElem) && !hasValue(unitElem)) {
          ingredient.setAmount(new Amount());
        } else {

          Amount amount = new Amount();

          // quantity
          if (hasValue(quantityElem)) {
            amount.setQuantityString(quantityElem.getAsString());
          }

          // unit
          if (hasValue(unitElem)) {
            String unitString = unitElem.getAsString();
            unitString = unitString.trim();

            if (unitString != null && !unitString.isEmpty()) {
              // Lookup order is name, plural name, abbreviation, abbreviation without a trailing
              // dot, then abbreviation without a trailing "s". The steps chain, so "tbsps." is
              // tried as "tbsps" and then "tbsp".
              List<Unit> unitList = unitsService.findUnitByName(unitString);
              if (unitList == null || unitList.isEmpty()) {
                unitList = unitsService.findUnitByPluralName(unitString);
              }
              if (unitList == null || unitList.isEmpty()) {
                unitList = unitsService.findUnitByAbbrvName(unitString);
              }

              // try without potential dot
              if ((unitList == null || unitList.isEmpty()) && unitString.endsWith(".") && (unitString.length() > 0)) {
                unitString = unitString.substring(0, unitString.lastIndexOf("."));
                unitList = unitsService.findUnitByAbbrvName(unitString);
              }

              // try without additional plural 's'
              if ((unitList == null || unitList.isEmpty()) && unitString.endsWith("s") && (unitString.length() > 0)) {
                // Since the string ends with "s", lastIndexOf finds the final character, so only
                // one trailing "s" is removed.
                unitString = unitString.substring(0, unitString.lastIndexOf("s"));
                unitList = unitsService.findUnitByAbbrvName(unitString);
              }

              if (unitList != null && !unitList.isEmpty()) {
                amount.setUnit(unitList.get(0));
              } else {
                // The original untrimmed unit text goes in front of any prefix, e.g. units "pinch"
                // with prefix "generous" gives "pinch generous".
                if (ingredient.getPreQualifier() != null) {
                  String preQualifier = ingredient.getPreQualifier();
                  preQualifier = unitElem.getAsString() + " " + preQualifier;
                  ingredient.setPreQualifier(preQualifier);
                } else {
                  ingredient.setPreQualifier(unitElem.getAsString());
                }
              }
            }
          }

          ingredient.setAmount(amount);
        }

        // fulltext (possible if all other methods fail)
        if (ingredient.getFood() == null
            && ingredient.getPreQualifier() == null
            && ingredient.getPostQualifier() == null
            && !hasValue(quantityElem) && !hasValue(unitElem)) {

          // Fulltext is consulted only when no food, qualifier, quantity or unit was found; the
          // empty Amount assigned above remains.
          fieldElem = item.get("ingredientFulltext");
          if (hasValue(fieldElem)) {
            ingredient.setPostQualifier(fieldElem.getAsString());
          }
        }
      }
    }

    // attach
    recipe.setIngredients(collection);
  }


  /**
   * True only for non-empty arrays and non-empty primitives. JSON objects always give false, so an
   * object-valued field is ignored, while a whitespace-only string counts as a value.
   */
  private static boolean hasValue(final JsonElement elem) {

    boolean hasValue = false;
    if (elem != null) {
      if (!elem.isJsonNull()) {
        hasValue =
            (elem.isJsonArray()
                && elem.getAsJsonArray().size() > 0)
                ||
                (elem.isJsonPrimitive()
                    && elem.getAsJsonPrimitive().getAsString() != null
                    && !elem.getAsJsonPrimitive().getAsString().isEmpty());
      }
    }

    return hasValue;
  }

  /* service attachments */

  public final void setUnitsService(final UnitsService unitsService) {
    // All three services must be set before deserialize runs, since parseIngredients dereferences
    // them without checks.
    this.unitsService = unitsService;
  }

  public final void setIngredientService(final IngredientService ingredientService) {
    this.ingredientService = ingredientService;
  }

  public final void setBrandService(final BrandService brandService) {
    this.brandService = brandService;
  }

  /* overridden */

  @Override
  public final Recipe deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {

    // The type and context arguments are not used; the whole element is parsed directly.
    return parseRecipe(json);
  }
}
