/*
 * Builds the capture result JSON from a page's URL and HTML. A JSON-LD Recipe object is preferred;
 * microdata itemprops are the fallback when the page has ingredient itemprops; otherwise only the
 * page title is kept, under the FORMAT_UNKNOWN code. Either source fills one JsonObject through
 * put, which omits null or empty values, and collects raw ingredient lines. Those lines then go
 * through the injected parser in a throwaway Recipe and come back as one JSON object per line.
 * Durations are rewritten from ISO 8601 form to text such as "1 hr 30 min".
 */
package com.taldelin.dralevia.core.capture;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taldelin.cloud.model.capture.Ingredient;
import com.taldelin.cloud.model.capture.Recipe;
import com.taldelin.cloud.services.capture.parser.IngredientParsingService;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * The recipe capture API: turns a recipe page into the capture result JSON the program reads
 * (RecipeCaptureDeserializer): {"code", "message", "recipe": {"format", "name", "summary",
 * "author", "totalTime", "recipeType", "prepTime", "cookTime", "instructions": [...], "sourceUrl",
 * "photo", "yield", "serves", "ingredients": [{"ingredientFulltext", "quantity", "units",
 * "ingredient", "ingredientPrefix", "ingredientSuffix", "brand"}]}}. The recipe is read from the
 * page's schema.org Recipe (JSON-LD, else microdata); the ingredient lines are split by the
 * ingredient parser. A page without a recipe gives RECIPE_FORMAT_UNKNOWN with the page title.
 */
public class RecipePageCapture {

	public static final String SUCCESS = "com.taldelin.cloud.api.model.RecipeCaptureResult.Code.SUCCESS";

	public static final String FORMAT_UNKNOWN = "com.taldelin.cloud.services.capture.ErrorCode.RECIPE_FORMAT_UNKNOWN";

	/**
	 * Matches the days, hours, minutes and seconds of an ISO 8601 duration, each optional; seconds
	 * are matched but not counted.
	 */
	private static final Pattern DURATION = Pattern.compile("P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?");

	private final IngredientParsingService parser;

	public RecipePageCapture(IngredientParsingService parser) {
		this.parser = parser;
	}

	/**
	 * @param url the page's address
	 * @param html the page
	 * @return the capture result JSON
	 */
	public String capture(String url, String html) {
		// The URL becomes the base URI, so absUrl can resolve relative image paths in microdata.
		Document doc = Jsoup.parse(html, url);
		JsonObject recipe = new JsonObject();
		List<String> lines = new ArrayList<String>();
		JsonObject ld = findJsonLd(doc);
		String code = SUCCESS;
		if (ld != null) {
			recipe.addProperty("format", "JSON_LD");
			put(recipe, "name", text(ld.get("name")));
			put(recipe, "summary", text(ld.get("description")));
			put(recipe, "author", name(ld.get("author")));
			put(recipe, "totalTime", duration(text(ld.get("totalTime"))));
			put(recipe, "prepTime", duration(text(ld.get("prepTime"))));
			put(recipe, "cookTime", duration(text(ld.get("cookTime"))));
			put(recipe, "recipeType", first(ld.get("recipeCategory")));
			put(recipe, "photo", image(ld.get("image")));
			// The first yield value fills both yield and serves.
			String yield = first(ld.get("recipeYield"));
			put(recipe, "yield", yield);
			put(recipe, "serves", yield);
			recipe.add("instructions", instructions(ld.get("recipeInstructions")));
			// recipeIngredient wins when present, and the older ingredients key is read only
			// otherwise. A non-array value gives no lines.
			JsonElement ingredients = ld.has("recipeIngredient") ? ld.get("recipeIngredient") : ld.get("ingredients");
			if (ingredients != null && ingredients.isJsonArray()) {
				for (JsonElement e : ingredients.getAsJsonArray()) {
					String t = text(e);
					if (t != null && !t.isEmpty()) {
						lines.add(t);
					}
				}
			}
		} else if (!doc.select("[itemprop=recipeIngredient], [itemprop=ingredients]").isEmpty()) {
			// Properties are read inside the first element whose itemtype mentions the Recipe
			// type, or in the whole body when none does, while the ingredient check above looks at
			// the whole document.
			Element scope = doc.selectFirst("[itemtype*=schema.org/Recipe]");
			Element root = scope == null ? doc.body() : scope;
			recipe.addProperty("format", "MICRODATA");
			put(recipe, "name", itemprop(root, "name"));
			put(recipe, "summary", itemprop(root, "description"));
			put(recipe, "author", itemprop(root, "author"));
			put(recipe, "totalTime", duration(itempropContent(root, "totalTime")));
			put(recipe, "prepTime", duration(itempropContent(root, "prepTime")));
			put(recipe, "cookTime", duration(itempropContent(root, "cookTime")));
			put(recipe, "recipeType", itemprop(root, "recipeCategory"));
			Element img = root.selectFirst("[itemprop=image]");
			// An img gives its src resolved to an absolute URL; any other element gives its
			// content attribute.
			put(recipe, "photo", img == null ? null : (img.hasAttr("src") ? img.absUrl("src") : img.attr("content")));
			String yield = itemprop(root, "recipeYield");
			put(recipe, "yield", yield);
			put(recipe, "serves", yield);
			JsonArray steps = new JsonArray();
			for (Element e : root.select("[itemprop=recipeInstructions]")) {
				String t = e.text().trim();
				if (!t.isEmpty()) {
					steps.add(t);
				}
			}
			recipe.add("instructions", steps);
			for (Element e : root.select("[itemprop=recipeIngredient], [itemprop=ingredients]")) {
				String t = e.text().trim();
				if (!t.isEmpty()) {
					lines.add(t);
				}
			}
		} else {
			// No lines are collected on this path, so the ingredients array stays empty.
			code = FORMAT_UNKNOWN;
			recipe.addProperty("format", "UNKNOWN");
			put(recipe, "name", doc.title());
			recipe.add("instructions", new JsonArray());
		}
		recipe.addProperty("sourceUrl", url);
		recipe.add("ingredients", ingredients(lines));

		JsonObject result = new JsonObject();
		result.addProperty("code", code);
		result.addProperty("message", code.equals(SUCCESS) ? "Recipe captured." : "No recipe was found on the page.");
		result.add("recipe", recipe);
		return result.toString();
	}

	/**
	 * Runs of whitespace in each line are collapsed to single spaces before parsing. The parser
	 * fills these same Ingredient objects in place, and only non-empty parts are written, so a
	 * line with no quantity has no quantity key.
	 */
	private JsonArray ingredients(List<String> lines) {
		Recipe recipe = new Recipe();
		for (String line : lines) {
			Ingredient i = new Ingredient();
			i.setIngredientFulltext(line.replaceAll("\\s+", " ").trim());
			recipe.addIngredient(i);
		}
		parser.parseIngredients(recipe);
		JsonArray array = new JsonArray();
		for (Ingredient i : recipe.getIngredients()) {
			JsonObject o = new JsonObject();
			o.addProperty("ingredientFulltext", i.getIngredientFulltext());
			put(o, "quantity", i.getQuantity());
			put(o, "units", i.getUnits());
			put(o, "ingredient", i.getIngredient());
			put(o, "ingredientPrefix", i.getIngredientPrefix());
			put(o, "ingredientSuffix", i.getIngredientSuffix());
			put(o, "brand", i.getBrand());
			array.add(o);
		}
		return array;
	}

	/**
	 * Returns the first Recipe found across the JSON-LD scripts in page order; a script that fails
	 * to parse is skipped.
	 */
	private static JsonObject findJsonLd(Document doc) {
		for (Element script : doc.select("script[type=application/ld+json]")) {
			try {
				JsonObject found = findRecipe(JsonParser.parseString(script.data()));
				if (found != null) {
					return found;
				}
			} catch (RuntimeException e) {
				// not JSON: look at the next script
			}
		}
		return null;
	}

	private static JsonObject findRecipe(JsonElement e) {
		if (e == null) {
			return null;
		}
		if (e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) {
				JsonObject found = findRecipe(x);
				if (found != null) {
					return found;
				}
			}
			return null;
		}
		if (!e.isJsonObject()) {
			return null;
		}
		JsonObject o = e.getAsJsonObject();
		JsonElement type = o.get("@type");
		if (type != null && (type.isJsonArray() ? type.toString().contains("\"Recipe\"") : "Recipe".equals(text(type)))) {
			return o;
		}
		return findRecipe(o.get("@graph"));
	}

	private static JsonArray instructions(JsonElement e) {
		JsonArray steps = new JsonArray();
		addSteps(steps, e);
		return steps;
	}

	/**
	 * Flattens nested arrays, and any object with itemListElement, in document order. Other
	 * objects give their text, or their name when text is absent, and plain strings are parsed as
	 * HTML so tags are stripped.
	 */
	private static void addSteps(JsonArray steps, JsonElement e) {
		if (e == null || e.isJsonNull()) {
			return;
		}
		if (e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) {
				addSteps(steps, x);
			}
		} else if (e.isJsonObject()) {
			JsonObject o = e.getAsJsonObject();
			if (o.has("itemListElement")) {
				addSteps(steps, o.get("itemListElement"));
			} else {
				String t = text(o.has("text") ? o.get("text") : o.get("name"));
				if (t != null && !t.isEmpty()) {
					steps.add(t);
				}
			}
		} else {
			String t = Jsoup.parse(e.getAsString()).text().trim();
			if (!t.isEmpty()) {
				steps.add(t);
			}
		}
	}

	/**
	 * Takes the first element of an array, the url of an object, or otherwise the value itself as
	 * a string.
	 */
	private static String image(JsonElement e) {
		if (e == null || e.isJsonNull()) {
			return null;
		}
		if (e.isJsonArray()) {
			return e.getAsJsonArray().size() == 0 ? null : image(e.getAsJsonArray().get(0));
		}
		if (e.isJsonObject()) {
			return text(e.getAsJsonObject().get("url"));
		}
		return e.getAsString();
	}

	/**
	 * Same shape as image, except that an object gives its name, so an author object yields the
	 * author's name.
	 */
	private static String name(JsonElement e) {
		if (e == null || e.isJsonNull()) {
			return null;
		}
		if (e.isJsonArray()) {
			return e.getAsJsonArray().size() == 0 ? null : name(e.getAsJsonArray().get(0));
		}
		if (e.isJsonObject()) {
			return text(e.getAsJsonObject().get("name"));
		}
		return e.getAsString();
	}

	/**
	 * An array gives its first element's text and an empty array gives null; any other value goes
	 * to text.
	 */
	private static String first(JsonElement e) {
		if (e != null && e.isJsonArray()) {
			return e.getAsJsonArray().size() == 0 ? null : text(e.getAsJsonArray().get(0));
		}
		return text(e);
	}

	/**
	 * Only non-null primitives give text, trimmed; objects, arrays and missing values give null.
	 */
	private static String text(JsonElement e) {
		return JsonSupport.isNonNullPrimitive(e) ? e.getAsString().trim() : null;
	}

	/** "PT1H30M" gives "1 hr 30 min"; text that is not an ISO duration is kept. */
	static String duration(String iso) {
		if (iso == null || iso.isEmpty()) {
			return null;
		}
		Matcher m = DURATION.matcher(iso.trim());
		if (!m.matches()) {
			return iso;
		}
		// For "P1DT2H5M" the total is 1440 + 120 + 5 = 1565 minutes, which is 26 hours and 5
		// minutes, giving "26 hr 5 min".
		long minutes = 0;
		if (m.group(1) != null) {
			minutes += Long.parseLong(m.group(1)) * 24 * 60;
		}
		if (m.group(2) != null) {
			minutes += Long.parseLong(m.group(2)) * 60;
		}
		if (m.group(3) != null) {
			minutes += Long.parseLong(m.group(3));
		}
		long hours = minutes / 60;
		long rest = minutes % 60;
		StringBuilder sb = new StringBuilder();
		if (hours > 0) {
			sb.append(hours).append(" hr");
		}
		// Minutes are shown when non-zero or when there are no hours, so "PT2H" gives "2 hr", and
		// "PT0M" or "PT30S" give "0 min".
		if (rest > 0 || hours == 0) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(rest).append(" min");
		}
		return sb.toString();
	}

	private static String itemprop(Element root, String name) {
		Element e = root.selectFirst("[itemprop=" + name + "]");
		if (e == null) {
			return null;
		}
		// A content attribute wins over the element's visible text.
		return e.hasAttr("content") ? e.attr("content") : e.text().trim();
	}

	private static String itempropContent(Element root, String name) {
		Element e = root.selectFirst("[itemprop=" + name + "]");
		if (e == null) {
			return null;
		}
		// Also reads datetime, where a time element carries its duration.
		return e.hasAttr("content") ? e.attr("content") : e.hasAttr("datetime") ? e.attr("datetime") : e.text().trim();
	}

	/**
	 * Null or empty values leave the key out instead of writing it.
	 */
	private static void put(JsonObject o, String name, String value) {
		if (value != null && !value.isEmpty()) {
			o.addProperty(name, value);
		}
	}
}
