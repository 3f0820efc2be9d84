/*
 * Duplicates the saved recipe open in the editor as a new stored recipe in the same chapter. It
 * reloads the original through the recipe service, picks a free title, and copies the description,
 * times, yield, instructions, serves and rank. It then creates the copy with sync and gives the
 * new recipe id the original's image, audio and video, its theme and fresh copies of its saved
 * ingredients. Creation has to come before those steps because each of them needs the created
 * recipe or its id.
 */
package com.taldelin.dralevia.ui.ingredients;

import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.ThemeService;
import com.dralevia.ui.MediaType2;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.support2.RecipeHelper;

import java.util.List;

import org.eclipse.jface.action.Action;

/**
 * copy recipe action.
 * 
 * 
 */
public final class CopyRecipeAction extends Action {

	/** The editor. */
	private RecipeEditor editor;

	/**
	 * convenience default constructor.
	 * 
	 * @param editor1 editor
	 */
	public CopyRecipeAction(final RecipeEditor editor1) {
		this.editor = editor1;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		Recipe recipe = editor.getRecipe();
		// An unsaved recipe has no stored chapter, media or ingredients to copy, so the action
		// does nothing.
		if (recipe.getId() == null) {
			return;
		}
		RecipeService recipeService = 
			ServiceFactory.getInstance().getRecipeService();
		// The copy is created in this chapter, and candidate titles are checked for clashes only
		// within it.
		Folder folder = recipeService.findChapterOfRecipe(recipe.getId());
		// Reloaded from the service, so the copy takes the stored values and not any unsaved edits
		// in the editor.
		Recipe originalRecipe = recipeService.findRecipe(recipe.getId());
		
		MediaService mediaService = 
			ServiceFactory.getInstance().getMediaService();
		// Each lookup uses the original's id with the recipe media key and may return null. Only
		// media that are found are attached, and that happens after the copy exists.
		Media image = mediaService.findImage(originalRecipe.getId(), 
				MediaType2.toKey(MediaType2.RECIPE));
		Media audio = mediaService.findAudio(originalRecipe.getId(), 
				MediaType2.toKey(MediaType2.RECIPE));
		Media video = mediaService.findVideo(originalRecipe.getId(), 
				MediaType2.toKey(MediaType2.RECIPE));
		
		Recipe rec = new Recipe();
		// For a title "Soup" the first candidate is "Soup_copy". A non-null descriptor means that
		// name is already used in the chapter.
		String name = originalRecipe.getTitle() + "_copy";
		
		RecipeDescriptor nameUnique = 
			recipeService.findRecipesNameForGivenChapterId(name, folder.getId());

		// try up to 100 numbered suffixes to make the name unique
		if (nameUnique != null) {
			// Tries "Soup_copy1", "Soup_copy2" and so on, stopping at the first name with no
			// match. If all 100 are taken, the name stays "Soup_copy100".
			for (int i = 1; i <= 100; i++) {
				name = originalRecipe.getTitle() + "_copy" + i;
				nameUnique = recipeService.findRecipesNameForGivenChapterId
					(name, folder.getId());
				
				if (nameUnique == null) {
					break;
				}
			}
		}
		// The copy is ordered after every recipe in the editor's chapter. For example, a maximum
		// of 7.0 gives the copy 8.0.
		double max = recipeService.getMaxDisplayOrder(this.editor.getChapterId());
		
		rec.setTitle(name);
		rec.setDescription(originalRecipe.getDescription());
		rec.setDisplayOrdinal(max + 1);
		
		Recipe originalRecipeDetails = recipeService.findRecipe(originalRecipe.getId());
		
	
		String cookTimeString = originalRecipeDetails.getCookTimeString();
		// The service stores a missing time text as an empty string, which is copied as empty.
		if (cookTimeString.isEmpty()) {
			rec.setCookTimeString("");
		} else {
			rec.setCookTimeString(cookTimeString);
		}
		
		
		// The cook time goes through its string form and back to an int. For example, 45 becomes
		// "45" and then 45.
		String cookTime = originalRecipeDetails.getCookTime().toString();
		if (cookTime.isEmpty()) {
			rec.setCookTime(0);
		} else {
			rec.setCookTime(Integer.parseInt(cookTime));
		}
		
		
		String prepTimeString = originalRecipeDetails.getPrepTimeString();
		if (prepTimeString.isEmpty()) {
			rec.setPrepTimeString("");
		} else {
			rec.setPrepTimeString(prepTimeString);
		}
		
		
		String prepTime = originalRecipeDetails.getPrepTime().toString();
		if (prepTime.isEmpty()) {
			rec.setPrepTime(0);
		} else {
			rec.setPrepTime(Integer.parseInt(prepTime));
		}
		
		
		String yield = originalRecipeDetails.getYield().toString();
		if (yield.isEmpty()) {
			rec.setYield("");
		} else {
			rec.setYield(yield);
		}
		
		
		rec.setInstructions(originalRecipeDetails.getInstructions());
		rec.setServes(originalRecipeDetails.getServes());
		// A null rank on the original is stored as 0 on the copy.
		if (originalRecipeDetails.getRank() != null) {
			rec.setRank(originalRecipeDetails.getRank());
		} else {
			rec.setRank(0);
		}
		
		// The returned recipe is the one whose id later steps use for media, theme and
		// ingredients.
		Recipe created = recipeService.createRecipe(rec, folder, SyncOption.SYNC);
		
		// The copy is listed in both the recently added and the recently viewed smart folders.
		SmartFolderManager.getInstance().addToRecentlyAdded(created);
		SmartFolderManager.getInstance().updateRecentlyViewed(created);

		if (image != null) {
			RecipeHelper.getInstance().attachMedia(created.getId(), mediaService, image);
		}

		if (audio != null) {
			RecipeHelper.getInstance().attachMedia(created.getId(), mediaService, audio);
		}

		if (video != null) {
			RecipeHelper.getInstance().attachMedia(created.getId(), mediaService, video);
		}
		
		ThemeService themeService = ServiceFactory.getInstance().getThemeService();
		// The theme is found by the original's id and assigned to the copy. With no theme, none is
		// set.
		Theme theme = themeService.getThemeForDescriptor(originalRecipeDetails.getId());
		if (theme != null) {
			themeService.updateDescriptorTheme(theme.getId(), created, SyncOption.SYNC);
		}

		List<Ingredient> ingredients = originalRecipeDetails.getIngredients();
		for (Ingredient i : ingredients) {
			// Only ingredients that have an id are copied. Each becomes a new Ingredient object,
			// so no rows are shared with the original. A referenced recipe is fetched again by its
			// descriptor id, and a null reference stays null.
			if (i.getId() != null) {
				Ingredient ingredient = new Ingredient();
				ingredient.setAmount(i.getAmount());
				ingredient.setBrand(i.getBrand());
				ingredient.setFood(i.getFood());
				ingredient.setPostQualifier(i.getPostQualifier());
				ingredient.setPreQualifier(i.getPreQualifier());
				ingredient.setDisplayOrder(i.getDisplayOrder());
				Recipe rd = null;
				if (i.getRecipeDescriptor() != null) {
					rd = recipeService.findRecipe(i.getRecipeDescriptor().getId());
				}
				ingredient.setRecipeDescriptor(rd);
				
				IngredientService ingredientService = 
					ServiceFactory.getInstance().getIngredientService();
				ingredientService.addIngredient(ingredient, created, SyncOption.SYNC);
			}
		}
		
		// The editor's chapter id is set as the parent before the copy is shown in that folder.
		created.setParentId(this.editor.getChapterId());
		
		RecipeHelper.getInstance().showRecipeInFolder(created, this.editor.getChapterId());
	}	
}
