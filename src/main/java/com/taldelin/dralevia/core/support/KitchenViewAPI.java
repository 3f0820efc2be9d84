package com.taldelin.dralevia.core.support;

import com.taldelin.dralevia.core.json.JsonArray;
import com.taldelin.dralevia.core.json.JsonException;
import com.taldelin.dralevia.core.json.JsonObject;
import com.taldelin.dralevia.core.model.AbstractDescriptor;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.ServiceFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
 * JSON answers of the kitchen view page's browser functions (_kv_getAllCookBooks,
 * _kv_getChaptersForCookBook, _kv_getRecipesForChapter, _kv_getRecipe). Lists hold the items in
 * their display order, each with "id", "title", "description" and "imageurl" (the local image
 * address, "" when the item has no image).
 */
public final class KitchenViewAPI {

	/* Media entity codes of cookbooks, chapters and recipes (TypeInfo's one-based codes). */
	private static final long ENTITY_COOKBOOK = 1L;
	private static final long ENTITY_CHAPTER = 2L;
	private static final long ENTITY_RECIPE = 4L;

	/**
	 * imageUrl appends the id and then "&entity=" with the code, for example
	 * "...?rid=12&entity=4".
	 */
	private static final String IMAGE_URL = "http://localhost:5918/getImage?rid=";

	/** Orders descriptors by display ordinal, then display order, then title. */
	private static final Comparator<AbstractDescriptor> DISPLAY_ORDER = new Comparator<AbstractDescriptor>() {
		@Override
		public int compare(AbstractDescriptor a, AbstractDescriptor b) {
			// Null ordinals and orders sort after all numbers; see compareNumbers.
			int c = compareNumbers(a.getDisplayOrdinal(), b.getDisplayOrdinal());
			if (c == 0) {
				c = compareNumbers(a.getDisplayOrder(), b.getDisplayOrder());
			}
			if (c == 0) {
				// A null title compares as the word "null".
				c = String.valueOf(a.getTitle()).compareToIgnoreCase(String.valueOf(b.getTitle()));
			}
			return c;
		}
	};

	/**
	 * The service is fetched when the object is built, so ServiceFactory must be ready by then.
	 */
	private final MediaService mediaService = ServiceFactory.getInstance().getMediaService();

	/**
	 * @return the cookbooks of the library as a JSON array.
	 * @throws JsonException if the answer cannot be built.
	 */
	public String getAllCookBooks() throws JsonException {
		// The books are copied into a list because the service gives a set, which cannot be
		// sorted.
		final List<CookBook> books = new ArrayList<CookBook>(
				ServiceFactory.getInstance().getCookBookService().findAllCookBooks());
		Collections.sort(books, DISPLAY_ORDER);
		final JsonArray array = new JsonArray();
		for (CookBook book : books) {
			array.put(describe(book, ENTITY_COOKBOOK));
		}
		return array.toString();
	}

	/**
	 * @param cookBookId the cookbook's id.
	 * @return the cookbook's chapters as a JSON array.
	 * @throws JsonException if the answer cannot be built.
	 */
	public String getChaptersForCookBook(Long cookBookId) throws JsonException {
		final List<Folder> chapters = new ArrayList<Folder>(
				ServiceFactory.getInstance().getFolderService().findAllFoldersWithParent(cookBookId));
		Collections.sort(chapters, DISPLAY_ORDER);
		final JsonArray array = new JsonArray();
		for (Folder chapter : chapters) {
			array.put(describe(chapter, ENTITY_CHAPTER));
		}
		return array.toString();
	}

	/**
	 * @param chapterId the chapter's id.
	 * @return the chapter's recipes as a JSON array.
	 * @throws JsonException if the answer cannot be built.
	 */
	public String getRecipesForChapter(Long chapterId) throws JsonException {
		final List<RecipeDescriptor> recipes = new ArrayList<RecipeDescriptor>(
				ServiceFactory.getInstance().getRecipeService().findAllRecipeDescsWithParent(chapterId));
		Collections.sort(recipes, DISPLAY_ORDER);
		final JsonArray array = new JsonArray();
		for (RecipeDescriptor recipe : recipes) {
			array.put(describe(recipe, ENTITY_RECIPE));
		}
		return array.toString();
	}

	/**
	 * @param recipeId the recipe's id.
	 * @param includeImageData whether the image's bytes are sent as well (see
	 *            {@link #getRecipe(Recipe, boolean)}).
	 * @return the recipe as a JSON object, or null if there is no such recipe.
	 */
	public String getRecipe(long recipeId, boolean includeImageData) {
		// A missing recipe gives null, not an empty JSON object.
		final Recipe recipe = ServiceFactory.getInstance().getRecipeService().findRecipe(Long.valueOf(recipeId));
		return recipe == null ? null : getRecipe(recipe, includeImageData);
	}

	/**
	 * Describes a recipe for the kitchen view: "id", "parentId", "title", "description",
	 * "instructions", "serves", "yield", "prepTime", "cookTime", "rank", "imageurl" and the
	 * "ingredients" in their order, each with "quantity", "unit", "preQualifier", "food" and
	 * "postQualifier". When the recipe's ingredients are not loaded (a stored recipe) they are
	 * read from the database.
	 *
	 * @param recipe the recipe, stored or being edited.
	 * @param includeImageData whether the image is also sent as "imagedata" (a data: URL), for
	 *            pages that cannot reach the local server.
	 * @return the recipe as a JSON object.
	 */
	public String getRecipe(Recipe recipe, boolean includeImageData) {
		final JsonObject json = describe(recipe, ENTITY_RECIPE);
		// describe supplies id, title, description and imageurl; the recipe's own keys follow.
		json.put("parentId", recipe.getParentId());
		json.put("instructions", recipe.getInstructions());
		json.put("serves", recipe.getServes());
		json.put("yield", recipe.getYield());
		json.put("prepTime", recipe.getPrepTimeString());
		json.put("cookTime", recipe.getCookTimeString());
		json.put("rank", recipe.getRank());

		Collection<Ingredient> ingredients = recipe.getIngredients();
		// An empty list also reloads from the database, while a recipe without an id keeps its
		// empty list.
		if ((ingredients == null || ingredients.isEmpty()) && recipe.getId() != null) {
			ingredients = ServiceFactory.getInstance().getIngredientService().getAllIngredientsForRecipe(recipe.getId());
		}
		final List<Ingredient> ordered = new ArrayList<Ingredient>();
		if (ingredients != null) {
			ordered.addAll(ingredients);
		}
		// A copy is sorted so the recipe's own collection is not reordered.
		Collections.sort(ordered, new Comparator<Ingredient>() {
			@Override
			public int compare(Ingredient a, Ingredient b) {
				// Integer.compare cannot overflow the way subtracting the orders could.
				return Integer.compare(a.getDisplayOrder(), b.getDisplayOrder());
			}
		});
		final JsonArray list = new JsonArray();
		for (Ingredient ingredient : ordered) {
			final JsonObject item = new JsonObject();
			// An ingredient without an amount sends null quantity and unit.
			String quantity = null;
			String unit = null;
			if (ingredient.getAmount() != null) {
				quantity = ingredient.getAmount().getQuantityString();
				final Unit u = ingredient.getAmount().getUnit();
				unit = u == null ? null : u.getName();
			}
			item.put("quantity", quantity);
			item.put("unit", unit);
			item.put("preQualifier", ingredient.getPreQualifier());
			item.put("food", ingredient.getFood() == null ? null : ingredient.getFood().getName());
			item.put("postQualifier", ingredient.getPostQualifier());
			list.put(item);
		}
		json.put("ingredients", list);

		// This repeats the image lookup that imageUrl already made, so the image is read twice.
		if (includeImageData && recipe.getId() != null) {
			final Media image = mediaService.findImage(recipe.getId(), ENTITY_RECIPE);
			// Empty image bytes add no "imagedata" key, matching the "" imageurl.
			if (image != null && image.getMediaData() != null && image.getMediaData().length > 0) {
				json.put("imagedata", "data:" + image.getMediaContentType() + ";base64,"
						+ Base64.encodeBase64String(image.getMediaData()));
			}
		}
		return json.toString();
	}

	private JsonObject describe(AbstractDescriptor descriptor, long entity) {
		final JsonObject json = new JsonObject();
		json.put("id", descriptor.getId());
		json.put("title", descriptor.getTitle());
		json.put("description", descriptor.getDescription());
		json.put("imageurl", imageUrl(descriptor.getId(), entity));
		return json;
	}

	private String imageUrl(Long id, long entity) {
		// An unsaved descriptor has no image address.
		if (id == null) {
			return "";
		}
		final Media image = mediaService.findImage(id, entity);
		// The whole image is read just to test that it exists, once per listed item.
		if (image == null || image.getMediaData() == null || image.getMediaData().length == 0) {
			return "";
		}
		return IMAGE_URL + id + "&entity=" + entity;
	}

	private static int compareNumbers(Number a, Number b) {
		if (a == null || b == null) {
			// A null sorts after any number, and two nulls are equal: ordinals 3, null, 1 sort as
			// 1, 3, null.
			return a == null ? (b == null ? 0 : 1) : -1;
		}
		// Comparing as double can make longs above 2^53 that differ compare equal.
		return Double.compare(a.doubleValue(), b.doubleValue());
	}
}
