/*
 * Removes trailing pipe characters from the titles of recipes two levels below a cookbook. It
 * first finds the cookbook's direct child folders, then each folder's recipe descriptors. Any
 * title ending in "|" is trimmed and saved back through the recipe service with SyncOption.SYNC.
 * Titles that don't end in a pipe are neither changed nor saved.
 */
package com.taldelin.dralevia.ui.ingredients;

import com.taldelin.dralevia.core.model.CookBookDescriptor;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.ServiceFactory;

import java.util.Set;

public final class CookBookTitleCleaner {

	private static CookBookTitleCleaner instance = null;

	private CookBookTitleCleaner() {}

	public static CookBookTitleCleaner getInstance() {
		if (instance == null) {
			instance = new CookBookTitleCleaner();
		}
		return instance;
	}

	public final void cleanTitles(CookBookDescriptor bookDesc) {
		// A missing descriptor or id leaves no parent to search under, so nothing is done.
		if (bookDesc == null || bookDesc.getId() == null)
			return;

		Set<Folder> chapters = ServiceFactory.getInstance().getFolderService().findAllFoldersWithParent(
				bookDesc.getId());

		for (Folder chapter : chapters) {
			Set<RecipeDescriptor> recipes =
					ServiceFactory.getInstance().getRecipeService().findAllRecipeDescsWithParent(chapter.getId());

			for (RecipeDescriptor descriptor : recipes) {
				if (descriptor == null || descriptor.getId() == null)
					continue;

				String name = descriptor.getTitle();

				if (name.endsWith("|")) {
					descriptor.setTitle(stripTrailingPipes(name));
					ServiceFactory.getInstance().getRecipeService().updateRecipeDescriptor(descriptor,
							SyncOption.SYNC);
				}
			}
		}
	}

	/**
	 * The caller has already checked that name ends in "|"; the loop drops all but the last
	 * trailing pipe and the return drops that last one, e.g. "Soup||" becomes "Soup|" in the loop,
	 * then "Soup".
	 */
	private String stripTrailingPipes(String name) {
		String out = name;

		while (out.substring(0, out.length() - 1).endsWith("|")) {
			out = out.substring(0, out.length() - 1);
		}
		return out.substring(0, out.length() - 1);
	}
}
