/*
 * Provides shared recipe operations for the recipe editor and import code. It adds blank or
 * recipe-backed ingredient rows to the editor's table, checks whether an ingredient is blank, and
 * trims trailing blank ones. It also turns free-text preparation times into minutes, imports a
 * recipe into a folder together with its theme and image, and builds new recipes, sometimes
 * prefilled with an example. Time text is classified by detectTimeFormat first, and parseTimeValue
 * then applies the pattern that matches that format. The row methods change the Recipe's
 * ingredient list in place and then refresh the TableViewer, so the list and the table must stay
 * in step.
 */
package com.taldelin.dralevia.ui.support2;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.MediaType;
import com.taldelin.dralevia.core.model.PublishState;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.ShareState;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.ThemeService;
import com.taldelin.dralevia.core.service.UnitsService;
import com.taldelin.dralevia.core.support.MediaSupport;
import com.taldelin.dralevia.core.util.FeatureUtil;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.dralevia.ui.MediaType2;
import com.dralevia.ui.RssPinnable;
import com.taldelin.dralevia.ui.ingredients.EditableIngredient;
import com.taldelin.dralevia.ui.ingredients.EditableRecipe;
import com.taldelin.dralevia.ui.ingredients.SmartFolderManager;
import com.taldelin.dralevia.ui.ingredients.TimeFormat;
import com.taldelin.dralevia.ui.views.BookshelfView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.math.Fraction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.TableItem;

/**
 * Most helpers are static; addIngredientRow, addIngredientsFromRecipe and createNewRecipe are
 * instance methods reached through getInstance.
 */
public final class RecipeHelper {
	
	/**
	 * Created on the first getInstance call and then reused for every later call.
	 */
	private static RecipeHelper instance = null;
	
	private RecipeHelper() {
		
	}
	
	/**
	 * Builds the instance lazily on first use and returns that same object from then on.
	 */
	public static RecipeHelper getInstance() {
		if (instance == null) {
			instance = new RecipeHelper();
		}
		return instance;
	}

	/**
	 * Relinks the given media object to a recipe as a new record: clearing uuid and id lets
	 * addMedia store it as a fresh entry rather than update the one it came from. The caller's
	 * Media object is modified in place.
	 */
	public static void attachMedia(long entityId, MediaService mediaService, Media media) {
		media.setMediaData(media.getMediaData());
		media.setUuid(null);
		media.setId(null);
		media.setEntityId(entityId);
		media.setEntityType(MediaType2.entityTypeCode(MediaType2.RECIPE));
		mediaService.addMedia(media, SyncOption.SYNC);
	}
	
	/**
	 * Asks the bookshelf to show the recipe inside the folder found for folderId.
	 */
	public static void showRecipeInFolder(Recipe recipe, long folderId) {
		
		// Patch the latest recipe to show in bookshelf
		final BookshelfView bookshelf = PerspectiveManager.getBookshelfView();
		// With no bookshelf view open there is nothing to update, so the call does nothing.
		if (bookshelf == null)
			return;
		
		bookshelf.showRecipe(recipe, ServiceFactory.getInstance().getFolderService().findFolder(folderId));
	}
	
	/**
	 * Appends a blank ingredient, meaning empty Brand, Amount with empty Unit, and empty Food, to
	 * the editor's recipe and shows it in the table. It can optionally open cell editors on the
	 * new row. Returns the new Ingredient so the caller can fill it in.
	 */
	public final Ingredient addIngredientRow(RecipeEditor recipeEditor, boolean startEditing, boolean atCurrentRow) {

		TableViewer ingredientViewer = recipeEditor.getIngredientViewer();
		Recipe recipe = recipeEditor.getRecipe();
		
		// Build the ingredient object
		Ingredient ing = new Ingredient();
		
		Brand brand = new Brand();
		ing.setBrand(brand);
		
		// Provisional order: one less than the selected ingredient's order, -1 when nothing is
		// selected, 0 when the selection is not an Ingredient, or the row count when appending at
		// the end. For example, with row 4 selected this gives 3.
		int row = 0;
		if (atCurrentRow) {
			StructuredSelection selection = (StructuredSelection)ingredientViewer.getSelection();
			if (!selection.isEmpty()) {
				Object o = selection.getFirstElement();
				if ( o instanceof Ingredient) {
					row = ((Ingredient)o).getDisplayOrder() - 1;
				}
			} else {
				row = -1;
			}
		} else {
			// Appending places the row after the existing rows; with 5 rows, order 5.
			row = ingredientViewer.getTable().getItemCount();
		}
		
		ing.setDisplayOrder(row);
		Amount amount = new Amount();
		Unit unit = new Unit();
		amount.setUnit(unit);
		ing.setAmount(amount);
		
		Food food = new Food();
		ing.setFood(food);
		// A null descriptor marks this row as a plain food ingredient rather than a reference to
		// another recipe.
		ing.setRecipeDescriptor(null);

		if ( recipe.getIngredients() == null ) {
			recipe.setIngredients(new ArrayList<Ingredient>());
		}

		recipe.getIngredients().add(ing);
		
		// The refresh must come before renumbering, because renumberIngredients reads the order of
		// the table items, which includes the new row only after the refresh.
		ingredientViewer.refresh();	
		
		// Fix the numbering on the display order
		renumberIngredients(ingredientViewer);
		
		// Perhaps start editing
		if (startEditing) {
			// Editors are opened on columns 3, 1 and then 0, so column 0 is the last one
			// activated.
			ingredientViewer.editElement(ing,3);	
			ingredientViewer.editElement(ing,1);	
			ingredientViewer.editElement(ing,0);	
		}

		return ing;
	}
	
	/**
	 * Rewrites every ingredient's display order to its index in the table (0, 1, 2, …). This
	 * replaces any provisional value set before. Every item's data must be an Ingredient, or the
	 * cast fails.
	 */
	public static void renumberIngredients(TableViewer ingredientViewer) {
		
		TableItem[] items = ingredientViewer.getTable().getItems();
		for (int i = 0; i < items.length; i++) {
			Ingredient ing = (Ingredient)items[i].getData();
			ing.setDisplayOrder(i);
		}
	}
	
	/**
	 * Turns a table row into a reference to another recipe: object must be a RecipeDescriptor. It
	 * reuses an empty row if one exists, otherwise appends a new row, then opens editing on column
	 * 0.
	 */
	public final void addIngredientsFromRecipe(Object object, RecipeEditor recipeEditor) {
		
		RecipeDescriptor recipeDescriptor = (RecipeDescriptor) object;
		TableViewer ingredientViewer = recipeEditor.getIngredientViewer();
		Recipe recipe = recipeEditor.getRecipe();
		
		// Re-fetch to load ingredients
		RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
		// The recipe is loaded again by id so that the stored record, not the passed descriptor,
		// is attached to the row.
		Recipe recipe2 = recipeService.findRecipe(recipeDescriptor.getId());
		
		// Check for available empty ingredient
		TableItem[] items = ingredientViewer.getTable().getItems();
		boolean foundNonEmpty = false;
		boolean foundEmpty = false;
		Ingredient emptyIngredient = null;
		// Scans upward from the last row until both a blank and a non-blank row have been seen.
		// Each blank row met replaces the previous pick. For example, with rows [A, blank, blank]
		// the scan picks the second row. Items whose data is null or not an Ingredient are
		// skipped.
		for (int i = items.length-1; i >= 0; i--) {
			if (foundNonEmpty && foundEmpty) {
				break;
			}
			
			Object obj = items[i].getData();
			if (obj != null) {
				if (!(obj instanceof Ingredient)) {
					continue;
				}
				
				Ingredient ing = (Ingredient)obj;
				if (isIngredientEmpty(ing)) {
					emptyIngredient = ing;
					foundEmpty = true;
				} else {
					foundNonEmpty = true;
				}
			}
		}
		
		// No blank row was found, so a new blank row is built at the end of the table, with its
		// order equal to the current row count.
		if (emptyIngredient == null) {
			// Build the ingredient object
			emptyIngredient = new Ingredient();
			Brand brand = new Brand();
			emptyIngredient.setBrand(brand);
			emptyIngredient.setDisplayOrder(ingredientViewer.getTable().getItemCount());
			Amount amount = new Amount();
			Unit unit = new Unit();
			amount.setUnit(unit);
			emptyIngredient.setAmount(amount);
			// The new row is added to the recipe's ingredient list, which is created first if
			// missing.
			if (recipe.getIngredients() == null) {
				recipe.setIngredients(new ArrayList<Ingredient>());
			}
			recipe.getIngredients().add(emptyIngredient);
		}
		
		// Import the recipe
		emptyIngredient.setRecipeDescriptor(recipe2);
		// A fresh blank Food replaces any food the row had, so the row now refers only to the
		// recipe.
		emptyIngredient.setFood(new Food());
		if (recipe.getIngredients() == null) {
			recipe.setIngredients(new ArrayList<Ingredient>());
		}
		
		// The refresh shows the new or changed row before editing starts on it.
		ingredientViewer.refresh();
		
		// initiate editing
		ingredientViewer.editElement(emptyIngredient,0);	
	}	
	
	/**
	 * Sorts free-text time into a TimeFormat by testing patterns in a fixed order; the first
	 * pattern that matches the whole string wins. Matching is case-sensitive and the text is not
	 * trimmed, and the argument must not be null. Examples: "45" gives ONLY_INTEGER, ":30" gives
	 * INTEGER_WITH_COLON, "10-15 mins" gives TO_WITH_MINS_SPACE, "1 1/2 hours" gives
	 * HOURS_ADD_IN_FRACTION, and "1:30 hrs" gives HRS_WITH_COLON. Text that matches none of the
	 * patterns stays ANY.
	 */
	public static TimeFormat detectTimeFormat(String preparationTime) {

		TimeFormat format = TimeFormat.ANY;
		if (preparationTime.matches("[\\d]*")) format = TimeFormat.ONLY_INTEGER;
		else if (preparationTime.matches("([:])([\\d]*)")) format = TimeFormat.INTEGER_WITH_COLON;
		else if (preparationTime.matches("([\\d]*)\\s(minutes?)")) format = TimeFormat.INTEGER_WITH_MINUTES;
		else if (preparationTime.matches("([\\d]*)\\s(Min?)")) format = TimeFormat.INTEGER_WITH_MINUTES;
		else if (preparationTime.matches("([\\d]*)-([\\d]*)\\s(minutes?)")) format = TimeFormat.TO_WITH_MINUTES_SPACE;
		else if (preparationTime.matches("([\\d]*)-([\\d]*)(minutes?)")) format = TimeFormat.TO_WITH_MINUTES;
		else if (preparationTime.matches("([\\d]*)-([\\d]*)\\s(mins?)")) format = TimeFormat.TO_WITH_MINS_SPACE;
		else if (preparationTime.matches("([\\d]*)-([\\d]*)(mins?)")) format = TimeFormat.TO_WITH_MINS;
		else if (preparationTime.matches("([\\d]*)-([\\d]*)\\s(hours?)")) format = TimeFormat.TO_WITH_HOURS_SPACE;
		else if (preparationTime.matches("([\\d]*)-([\\d]*)(hours?)")) format = TimeFormat.TO_WITH_HOURS;
		else if (preparationTime.matches("([\\d]*)-([\\d]*)\\s(hrs?)")) format = TimeFormat.TO_WITH_HRS_SPACE;
		else if (preparationTime.matches("([\\d]*)-([\\d]*)(hrs?)")) format = TimeFormat.TO_WITH_HRS;
		else if (preparationTime.matches("([\\d]*)\\s(mins?)")) format = TimeFormat.INTEGER_WITH_MINS;
		else if (preparationTime.matches("([\\d]*/[\\d]*)\\s(hours?)")) format = TimeFormat.HOURS_IN_FRACTION;
		else if (preparationTime.matches("([\\d]*/[\\d]*)\\s(hrs?)")) format = TimeFormat.HRS_IN_FRACTION;
		else if (preparationTime.matches("([\\d]*?\\.[\\d]*)\\s(hours?)")) format = TimeFormat.HOURS_IN_DECIMAL;
		else if (preparationTime.matches("([\\d]*?\\.[\\d]*)\\s(hrs?)")) format = TimeFormat.HRS_IN_DECIMAL;
		else if (preparationTime.matches("([\\d]*)\\s([\\d]*/[\\d]*)\\s(hrs?)")) format = TimeFormat.HRS_ADD_IN_FRACTION;
		else if (preparationTime.matches("([\\d]*)\\s([\\d]*/[\\d]*)\\s(hours?)")) format = TimeFormat.HOURS_ADD_IN_FRACTION;
		else if (preparationTime.matches("([\\d]*?)\\:([\\d]*)\\s(hrs?)")) format = TimeFormat.HRS_WITH_COLON;
		else if (preparationTime.matches("([\\d]*?)\\:([\\d]*)\\s(hours?)")) format = TimeFormat.HOURS_WITH_COLON;
		else if (preparationTime.matches("([\\d]*)\\s(hrs?)")) format = TimeFormat.HRS_IN_WHOLE;
		else if (preparationTime.matches("([\\d]*)\\s(hours?)")) format = TimeFormat.HOURS_IN_WHOLE;
		
		// ANY tells parseTimeValue to leave its default value unchanged.
		return format;
	}
	
	/**
	 * Converts time text to minutes using the pattern chosen by format. extractValue is the
	 * fallback: it is returned unchanged for ANY and whenever the pattern is not found. value can
	 * be null only for ANY or EMPTY_TIME, since every other case runs a matcher on it.
	 */
	public static float parseTimeValue(String value, float extractValue, TimeFormat format) {
		
		// Pre-clean
		if (value != null) {
			// Lowercasing lets capitalised text match the lowercase patterns below, which use find
			// and so may match part of the string.
			value = value.trim().toLowerCase();
		}
		
		// Parse
		switch (format) {
			case ANY: break;
			case ONLY_INTEGER: {
				Pattern p = Pattern.compile("[\\d]*");
				Matcher m = p.matcher(value);
				if (m.find()) {
					String s0 = m.group(0);
					extractValue = Integer.parseInt(s0);
				}
				break;
			}
			// Only the digits after the colon are used: ":45" gives 45.
			case INTEGER_WITH_COLON: {
				Pattern p = Pattern.compile("([:])([\\d]*)");
				Matcher m = p.matcher(value);
				if (m.find()) {
					String s = m.group(2);
					extractValue = Integer.parseInt(s);
				}
				break;
			}
			case INTEGER_WITH_MINUTES: {
				Pattern p = Pattern.compile("([\\d]*)\\s(minutes?)");
				Matcher m = p.matcher(value);
				if (m.find()) {
					String s1 = m.group(1);
					extractValue = Integer.parseInt(s1);
				}
				break;
			}
			case INTEGER_WITH_MINS: {
				Pattern p = Pattern.compile("([\\d]*)\\s(mins?)");
				Matcher m = p.matcher(value);
				if (m.find()) {
					String s1 = m.group(1);
					extractValue = Integer.parseInt(s1);
				}
				break;
			}
			// Fraction parsing turns "1/2 hours" into 0.5, which times 60 gives 30 minutes.
			case HOURS_IN_FRACTION: {
				Pattern p = Pattern.compile("([\\d]*/[\\d]*)\\s(hours?)");
				Matcher m = p.matcher(value);
				if (m.find()) {
					String s0 = m.group(1);
					Fraction fraction = Fraction.getFraction(s0);
					extractValue = 60.0f * fraction.floatValue();
				}
				break;
			}
			case HRS_IN_FRACTION: {
				Pattern p = Pattern.compile("([\\d]*/[\\d]*)\\s(hrs?)");
				Matcher m = p.matcher(value);
				if (m.find()) {
					String s0 = m.group(1);
					Fraction fraction = Fraction.getFraction(s0);
					extractValue = 60.0f * fraction.floatValue();
				}
				break;
			}
			// Fraction.getFraction also accepts decimal text, so "1.5 hours" becomes 3/2 and then
			// 90 minutes.
			case HOURS_IN_DECIMAL: {
				Pattern p = Pattern.compile("([\\d]*?\\.[\\d]*)\\s(hours?)");
				Matcher m = p.matcher(value);
				if (m.find()) {
					String s0 = m.group(1);
					Fraction fraction = Fraction.getFraction(s0);
					extractValue = 60.0f * fraction.floatValue();
				}
				break;
			}
			case HRS_IN_DECIMAL: {
				Pattern p = Pattern.compile("([\\d]*?\\.[\\d]*)\\s(hrs?)");
				Matcher m = p.matcher(value);
				if (m.find()) {
					String s0 = m.group(1);
					Fraction fraction = Fraction.getFraction(s0);
					extractValue = 60.0f * fraction.floatValue();
				}
				break;
			}
			// Whole hours become minutes the same way: "2 hours" gives 120.
			case HOURS_IN_WHOLE: {
				Pattern p = Pattern.compile("([\\d]*)\\s(hours?)");
				Matcher m = p.matcher(value);
				if (m.find()) {
					String s0 = m.group(1);
					Fraction fraction = Fraction.getFraction(s0);
					extractValue = 60.0f * fraction.floatValue();
				}
				break;
			}
			case HRS_IN_WHOLE: {
				Pattern p = Pattern.compile("([\\d]*)\\s(hrs?)");
				Matcher m = p.matcher(value);
				if (m.find()) {
					String s0 = m.group(1);
					Fraction fraction = Fraction.getFraction(s0);
					extractValue = 60.0f * fraction.floatValue();
				}
				break;
			}
			// Hours become minutes and the part after the colon is added as minutes: "1:30 hrs"
			// gives 60 + 30 = 90.
			case HRS_WITH_COLON: {
				Pattern p = Pattern.compile("([\\d]*?)\\:([\\d]*)\\s(hrs?)");
				Matcher m = p.matcher(value);
				if (m.find()) {
					int numberOfgroups = m.groupCount();
					if (numberOfgroups == 3) {
						String s0 = m.group(1);
						Fraction fraction = Fraction.getFraction(s0);
						extractValue = 60.0f * fraction.floatValue();
						String s1 = m.group(2);
						Fraction fraction2 = Fraction.getFraction(s1);
						extractValue = extractValue + fraction2.floatValue(); 	
					} else {
						String s0 = m.group(1);
						Fraction fraction = Fraction.getFraction(s0);
						extractValue = 60.0f * fraction.floatValue();						
					}
				}
				break;
			}
			case HOURS_WITH_COLON: {
				Pattern p = Pattern.compile("([\\d]*?)\\:([\\d]*)\\s(hours?)");
				Matcher m = p.matcher(value);
				if (m.find()) {
					int numberOfgroups = m.groupCount();
					if (numberOfgroups == 3) {
						String s0 = m.group(1);
						Fraction fraction = Fraction.getFraction(s0);
						extractValue = 60.0f * fraction.floatValue();
						String s1 = m.group(2);
						Fraction fraction2 = Fraction.getFraction(s1);
						extractValue = extractValue + fraction2.floatValue(); 	
					} else {
						String s0 = m.group(1);
						Fraction fraction = Fraction.getFraction(s0);
						extractValue = 60.0f * fraction.floatValue();						
					}
				}
				break;
			}
			// A whole part and a fraction part are both scaled from hours: "1 1/2 hours" gives 60
			// + 30 = 90.
			case HOURS_ADD_IN_FRACTION: {
				Pattern p = Pattern.compile("([\\d]*)\\s([\\d]*/[\\d]*)\\s(hours?)");
				Matcher m = p.matcher(value);
				if (m.find()) {
					String s0 = m.group(1);
					Fraction fraction = Fraction.getFraction(s0);
					extractValue = 60.0f * fraction.floatValue();
					
					String s1 = m.group(2);
					Fraction fraction1 = Fraction.getFraction(s1);
					extractValue = extractValue + (60.0f * fraction1.floatValue());
				}
				break;
			}
			case HRS_ADD_IN_FRACTION: {
				Pattern p = Pattern.compile("([\\d]*)\\s([\\d]*/[\\d]*)\\s(hrs?)");
				Matcher m = p.matcher(value);
				if (m.find()) {
					String s0 = m.group(1);
					Fraction fraction = Fraction.getFraction(s0);
					extractValue = 60.0f * fraction.floatValue();
					
					String s1 = m.group(2);
					Fraction fraction1 = Fraction.getFraction(s1);
					extractValue = extractValue + (60.0f * fraction1.floatValue());
				}
				break;
			}
			// Minute ranges keep only the lower bound: "10-15 minutes" gives 10.
			case TO_WITH_MINUTES_SPACE: {
				Pattern p = Pattern.compile("([\\d]*)-([\\d]*)\\s(minutes?)");
				Matcher m = p.matcher(value);
				if (m.find()) {
					String s1 = m.group(1);
					extractValue = Integer.parseInt(s1);
				}
				break;
			}
			case TO_WITH_MINS_SPACE: {
				Pattern p = Pattern.compile("([\\d]*)-([\\d]*)\\s(mins?)");
				Matcher m = p.matcher(value);
				if (m.find()) {
					String s1 = m.group(1);
					extractValue = Integer.parseInt(s1);
				}
				break;
			}
			case TO_WITH_MINUTES: {
				Pattern p = Pattern.compile("([\\d]*)-([\\d]*)(minutes?)");
				Matcher m = p.matcher(value);
				if (m.find()) {
					String s1 = m.group(1);
					extractValue = Integer.parseInt(s1);
				}
				break;
			}
			case TO_WITH_MINS: {
				Pattern p = Pattern.compile("([\\d]*)-([\\d]*)(mins?)");
				Matcher m = p.matcher(value);
				if (m.find()) {
					String s1 = m.group(1);
					extractValue = Integer.parseInt(s1);
				}
				break;
			}
			// Hour ranges take the lower bound in minutes: "1-2 hours" gives 60.
			case TO_WITH_HOURS_SPACE: {
				Pattern p = Pattern.compile("([\\d]*)-([\\d]*)\\s(hours?)");
				Matcher m = p.matcher(value);
				if (m.find()) {
					String s1 = m.group(1);
					extractValue = 60.0f * Integer.parseInt(s1);
				}
				break;
			}
			case TO_WITH_HRS_SPACE: {
				Pattern p = Pattern.compile("([\\d]*)-([\\d]*)\\s(hrs?)");
				Matcher m = p.matcher(value);
				if (m.find()) {
					String s1 = m.group(1);
					extractValue = 60.0f * Integer.parseInt(s1);
				}
				break;
			}
			case TO_WITH_HOURS: {
				Pattern p = Pattern.compile("([\\d]*)-([\\d]*)(hours?)");
				Matcher m = p.matcher(value);
				if (m.find()) {
					String s1 = m.group(1);
					extractValue = 60.0f * Integer.parseInt(s1);
				}
				break;
			}
			case TO_WITH_HRS: {
				Pattern p = Pattern.compile("([\\d]*)-([\\d]*)(hrs?)");
				Matcher m = p.matcher(value);
				if (m.find()) {
					String s1 = m.group(1);
					extractValue = 60.0f * Integer.parseInt(s1);
				}
				break;
			}
			// An explicit empty time is zero minutes whatever the text says.
			case EMPTY_TIME: {
				extractValue = 0;
				break;
			}
			default: break;
		}
		
		return extractValue;
	}	

	/**
	 * Treats an ingredient as blank only when all six parts are empty: quantity, unit name,
	 * pre-qualifier, food name or linked recipe, post-qualifier, and brand name. A null ingredient
	 * also counts as blank. A row built by addIngredientRow stays blank until one of these parts
	 * is filled.
	 */
	public static boolean isIngredientEmpty(Ingredient ingredient) {
		
		// Bail out on nulls
		if (ingredient == null) {
			return true;
		}
		
		// Analyze who is empty
		boolean quantityEmpty = true;
		boolean unitEmpty = true;
		boolean preqEmpty = true;
		boolean foodOrRecipeEmpty = true;
		boolean postqEmpty = true;
		boolean brandEmpty = true;
		
		if (ingredient.getAmount() != null) {
			// A quantity of "0" counts as empty, just like null or "".
			if (ingredient.getAmount().getQuantityString() != null
					&& !ingredient.getAmount().getQuantityString().isEmpty()
					&& !ingredient.getAmount().getQuantityString().equals("0")) {
				quantityEmpty = false;
			}
			if (ingredient.getAmount().getUnit() != null) {
				if (ingredient.getAmount().getUnit().getName() != null
						&& !ingredient.getAmount().getUnit().getName().isEmpty()) {
					unitEmpty = false;
				}
			}
		}
		
		if (ingredient.getPreQualifier() != null) {
			if (!ingredient.getPreQualifier().isEmpty()) {
				preqEmpty = false;
			}
		}
		
		// A linked recipe with a non-null title is enough content by itself, even when the food
		// name is empty.
		if ((ingredient.getFood() != null
				&& ingredient.getFood().getName() != null
				&& !ingredient.getFood().getName().isEmpty())
				|| (ingredient.getRecipeDescriptor() != null
				&& ingredient.getRecipeDescriptor().getTitle() != null)) {
			foodOrRecipeEmpty = false;
		}
		
		if (ingredient.getPostQualifier() != null) {
			if (!ingredient.getPostQualifier().isEmpty()) {
				postqEmpty = false;
			}
		}
		
		if (ingredient.getBrand() != null) {
			if (ingredient.getBrand().getName() != null
					&& !ingredient.getBrand().getName().isEmpty()) {
				brandEmpty = false;
			}
		}

		// Consolidated decision all empty
		if (quantityEmpty
				&& unitEmpty
				&& preqEmpty
				&& foodOrRecipeEmpty
				&& postqEmpty
				&& brandEmpty) {
			return true;
		}
		
		return false;
	}

	/**
	 * Cuts off the run of blank ingredients at the end of the list and keeps any blank rows in
	 * between. For example, [A, blank, B, blank, blank] gives [A, blank, B]. The result is a
	 * subList view of the argument, so it shares storage with the caller's list. An empty list is
	 * returned as is.
	 */
	public static List<Ingredient> trimIngredients(List<Ingredient> ingredients, boolean removeFromDatabase) {

		if (ingredients.size() == 0) {
			return ingredients;
		}

		// Stays -1 when every entry is blank, so the final subList(0, 0) is empty.
		int lastNonEmpty = -1;
		int currentIndex = 0;
		for (Ingredient ingredient:ingredients) {
			boolean empty = RecipeHelper.getInstance().isIngredientEmpty(ingredient);
			if (!empty) {
				lastNonEmpty = currentIndex;
			}
			currentIndex++;
		}
		
		// Delete the trailing empty ingredients from the database
		if (removeFromDatabase && lastNonEmpty < ingredients.size()-1) {
			IngredientService ingredientService = ServiceFactory.getInstance().getIngredientService();
			for (int i = (lastNonEmpty+1);i < ingredients.size();i++) {
				if (ingredients.get(i).getId() != null) {
					ingredientService.deleteIngredient(ingredients.get(i).getId(), SyncOption.SYNC);
				}
			}
		} else if (removeFromDatabase && lastNonEmpty == -1) {
			ingredients.clear();
			return ingredients;
		}

		// Deal with a sub list from 0 to lastNonEmpty
		return ingredients.subList(0, lastNonEmpty+1);
	}
	
	/**
	 * Copies a recipe into currentFolder as a new shared recipe and returns the new id. If the
	 * folder already holds a recipe with the same title, nothing is imported and that recipe's id
	 * is returned. recipe.getId() and currentFolder must not be null.
	 */
	public static Long importRecipe(Recipe recipe, Folder currentFolder) {
		
		RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
		RecipeDescriptor rd1 = recipeService.findRecipesNameForGivenChapterId(recipe.getTitle(),currentFolder.getId());
		if (rd1 != null) {
			return rd1.getId();
		}
		
		// Load the recipe
		Recipe recipeToImport = recipeService.findRecipe(recipe.getId());
		// A recipe with id 0 that is not in the database is imported from the passed object
		// itself.
		if (recipeToImport == null && recipe.getId().equals(0l)) {
			recipeToImport = recipe;
		}
		
		// Reset the id
		recipeToImport.setUuid(null);
		recipeToImport.setId(null);
		
		// Collect the ingredients with their ids reset
		List<Ingredient> cloneIngredients = new ArrayList<Ingredient>();
		// The ingredients come from the passed recipe, not the reloaded one. Their ids are cleared
		// in place, so the caller's ingredient objects change too.
		if (recipe.getIngredients() != null) {
			for (Ingredient ingredient:recipe.getIngredients()) {
				ingredient.setId(null);
				cloneIngredients.add(ingredient);
			}
		}
		// Trimming here does no database deletion; the rows being dropped belong to the source
		// recipe.
		cloneIngredients = RecipeHelper.trimIngredients(cloneIngredients,false);
		
		// Replace with the trimmed ingredients
		recipeToImport.setIngredients(cloneIngredients);
		recipeToImport.setShareState(ShareState.SHARED);
		recipeToImport.setPublishState(PublishState.SHARED);
        
        // Create new recipe
        recipeService.createRecipe(recipeToImport, currentFolder, SyncOption.SYNC);
		
        SmartFolderManager.getInstance().addToRecentlyAdded(recipeToImport);
        SmartFolderManager.getInstance().updateRecentlyViewed(recipeToImport);
        
		// Apply the folder's theme to the new recipe
		ThemeService tService = ServiceFactory.getInstance().getThemeService();
		// The theme is looked up by the folder's id and, if one exists, is applied to the new
		// recipe.
		Theme theme = tService.getThemeForDescriptor(currentFolder.getId());
		if (theme != null) {
			tService.updateDescriptorTheme(theme.getId(), recipeToImport, SyncOption.SYNC);
		}
		
		// Now check for image
		String imageLocation = recipe.getImageurl();
		// The image URL or path is read into a new Media attached to the id the recipe holds after
		// createRecipe. The content type is always taken from ".jpg".
		if (imageLocation != null && !imageLocation.isEmpty()) {
			MediaService mediaService = ServiceFactory.getInstance().getMediaService();
			Media media = new Media();
			media.setMediaType(MediaType.IMAGE);
			media.setMediaContentType(MediaType.getContentType(".jpg"));
            media.setEntityId(recipeToImport.getId());
            media.setEntityType(4);
            
            // Any location starting with "http" in any letter case, which includes "https", is
            // fetched as a URL; anything else is treated as a file path.
            if (imageLocation.toLowerCase().startsWith("http")) {
            	MediaSupport.getInstance().readMediaDataFromUrl(imageLocation, media);
            } else {
            	MediaSupport.getInstance().readMediaDataFromFile(new File(imageLocation),media);
            }
            mediaService.addMedia(media, SyncOption.SYNC);
		}
		
		// Clear rss item
		RssPinnable.currentRecipe = null;
		// Each completed import adds one to the stored trial recipe count.
		int numberOfRecipesCreated = recipeService.getNumberOfTrialRecipesCreated();
		recipeService.setNumberOfTrialRecipesCreated(++numberOfRecipesCreated);
			
		return recipeToImport.getId();
	}	
	
	/**
	 * Returns a blank recipe titled "[New Recipe]" with zero times and serving one. While the
	 * "rtemplate" flag is absent, the first three calls, counted by the static
	 * RecipeEditor.instanceCount at 0, 1 and 2, return a prefilled example recipe instead. The
	 * fourth call creates the flag and returns the blank recipe; after that, the flag check
	 * returns the blank recipe at once.
	 */
	public final Recipe createNewRecipe() {
		 
		 // Create recipe with default values
		 Recipe recipe = new Recipe();
		 recipe.setTitle("[New Recipe]");
		 recipe.setPrepTime(0);
		 recipe.setCookTime(0);
		 recipe.setYield("");
		 recipe.setIngredients(new ArrayList<Ingredient>());
		 recipe.setServes(1);
		 
		 if (FeatureUtil.flagExists("rtemplate")) {
			 return recipe;
		 }
		 
		 // Offer an example recipe for the first three new recipes only
		 if (RecipeEditor.instanceCount < 3) {
			 RecipeEditor.instanceCount++;
		 } else {
			 FeatureUtil.createFlag("rtemplate");
			 return recipe;
		 }
		 
		 EditableRecipe recipe2 = new EditableRecipe();
		 recipe2.setIngredients(new ArrayList<Ingredient>());
		 recipe2.setTitle("Creamy Chicken Stew");
		 recipe2.setPrepTime(0);
		 recipe2.setPrepTimeString("");
		 recipe2.setCookTime(0);
		 recipe2.setCookTimeString("");
		 recipe2.setDescription("(Example) This delightful and filling stew can be frozen into individual portions for handy, quick and easy meals later on.");
		 recipe2.setInstructions("(Example) In a 5- to 6-quart Dutch oven, combine mushrooms, shallots, and 1/2 cup water. Cover and cook on high heat, stirring often, for approximately 3 to 4 minutes. Uncover and cook, stirring often, until the mushrooms are lightly browned, 8 to 10 minutes. Add broth, celery, zucchini, carrots, thyme, rosemary, and bay leaves; bring to a boil.");
		 recipe2.setYield("");
		 recipe2.setServes(1);
		
		// The example's ingredients are added to the list that setIngredients stored on recipe2
		// above.
		List<Ingredient> ingredients = recipe2.getIngredients();
		ingredients.add(buildIngredient("2","pound","boneless skinless","chicken breast","trimmed and cut into bite sized pieces"));
		ingredients.add(buildIngredient("1","cup","fresh","zucchini","chopped"));
		ingredients.add(buildIngredient("1/2", "cup", "", "water", ""));
		ingredients.add(buildIngredient("3", "", "", "bay leaf", ""));
		
		return recipe2;
	}

	/**
	 * Builds one example ingredient. The quantity text is parsed as a Fraction ("1/2" becomes 1/2)
	 * and kept as text. Unit and food are looked up by name, and the first match is used. When no
	 * match is found, that part is left unset and the brand is never set.
	 */
	private static EditableIngredient buildIngredient(String quantity, String unit, String preg, String food, String postg) {
		
		EditableIngredient ingr = new EditableIngredient();
		Amount amount = new Amount();
		amount.setQuantity(Fraction.getFraction(quantity));
		amount.setQuantityString(quantity);
		UnitsService uservice = ServiceFactory.getInstance().getUnitsService();
		List<Unit> units = uservice.findUnitByName(unit);
		if (!units.isEmpty()) {
			amount.setUnit(units.get(0));
		}
		ingr.setAmount(amount);
		ingr.setPreQualifier(preg);
                
		IngredientService fservice = ServiceFactory.getInstance().getIngredientService();
		List<Food> foods = fservice.findFoodByName(food);
		if (!foods.isEmpty()) {
			ingr.setFood(foods.get(0));
		}
		ingr.setPostQualifier(postg);
		
		return ingr;
	}
	
}
