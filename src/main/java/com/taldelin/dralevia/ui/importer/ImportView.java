/*
 * Declares what an import screen offers its importers: busy and cancellation checks, progress
 * limits and position, messages and errors, current and target paths, and property and attribute
 * lookups by tag. It also covers showing the imported cookbooks, default and current cookbook and
 * folder access, descriptor lookup by URL, and saving of recipes, media, folders, cookbooks and
 * descriptors under a parent ID.
 */
package com.taldelin.dralevia.ui.importer;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;

import java.util.List;

public interface ImportView {
	boolean isBusy();
	void setProgress(int num);
	void showMessage(String msg);
	void showError(String errorMsg);
	void setMaxProgress(int num);
	void showRecipes(List<CookBook> cookbooks, Folder mealFolder, RecipeDescriptor descriptor, Menu endoform, int num);
	boolean isCancelled();
	ListAction loadRecipe(String urlStr);
	ListAction loadFolder(String urlStr);
	String getCurrentPath();
	String getTargetPath();
	void setProperty(String tag, String value);
	void addProperty(String tag, String value);
	String getProperty2(String tag);
	String getAttribute(String tag);
	void saveRecipeMedia(Recipe recipe, Media creationImage, Media screenshot, Media process);
	CookBook getDefaultCookBook();
	Folder getDefaultFolder();
	ImportDescriptor findDescriptor(String urlStr);
	void saveRecipe(Recipe recipe, long parentID);
	void saveFolder(Folder folder, long parentID);
	void saveCookBook(CookBook cookbook, long parentID);
	Folder getCurrentFolder();
	CookBook getCurrentCookBook();
	void saveDescriptor(Long lastId, Descriptor descriptor, long parentID);
}
