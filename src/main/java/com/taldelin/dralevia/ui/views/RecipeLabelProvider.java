/*
 * Labels the RecipeView's tree entries: recipe descriptors show their title and search models show
 * their own label. Recipe images come from ThumbnailHelper, and every other element gets the
 * workbench's shared elements image.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.DescriptorType;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.service.CategoryService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.editors.SearchEditor.Model;
import com.taldelin.dralevia.ui.support2.ThumbnailHelper;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

class RecipeLabelProvider extends LabelProvider {
	
	private RecipeView recipeView;

	RecipeLabelProvider(RecipeView recipeView) {
		super();
		this.recipeView = recipeView;
	}

	public String getText(Object obj) {

		if (obj instanceof RecipeDescriptor) {

			// The view count is appended only in the smart-folder category titled exactly "Most
			// Viewed Recipes". For example, a recipe viewed 4 times reads "Pancakes (4)", and a
			// null count prints "(null)".
			if (RecipeView.selection instanceof Category
					&& ((Category) RecipeView.selection).getDescriptorType() == DescriptorType.SMART_FOLDER
					&& ((Category) RecipeView.selection).getTitle().equals("Most Viewed Recipes")) {
				CategoryService categoryService = ServiceFactory.getInstance()
						.getCategoryService();

				RecipeDescriptor recipeDescriptor = (RecipeDescriptor) obj;

				// The count is looked up through the category service for each label, keyed by the
				// recipe id and the category id.
				Integer viewCount = categoryService
						.findRecipeViewCountInSmartFolder(
								recipeDescriptor.getId(),
								((Category) RecipeView.selection).getId());
				return recipeDescriptor.getTitle() + " (" + viewCount + ")";

			} else {
				String recipeTitle = ((RecipeDescriptor) obj).getTitle();
				return recipeTitle;
			}
		}
		if (obj instanceof Model) {

			return ((Model) obj).getLabel();
		}

		// Any other element falls back to its toString().
		return obj.toString();
	}

	public Image getImage(Object obj) {
		if (obj instanceof RecipeDescriptor) {
			return ThumbnailHelper.getInstance().getRecipeImage(
					(RecipeDescriptor) obj);
		}
		return PlatformUI.getWorkbench().getSharedImages()
				.getImage("IMG_OBJ_ELEMENTS");
	}

}
