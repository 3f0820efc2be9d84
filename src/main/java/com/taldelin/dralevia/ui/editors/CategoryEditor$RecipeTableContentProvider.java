package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class CategoryEditor$RecipeTableContentProvider implements IStructuredContentProvider {
	private CategoryEditor editor;

	public CategoryEditor$RecipeTableContentProvider(CategoryEditor editor) {
		this.editor = editor;
	}

	@Override
	public void dispose() {

	}

	@Override
	public Object[] getElements(Object inputElement) {
		RecipeService recipeService = ServiceFactory.getInstance()
				.getRecipeService();

		// The input is tested as a Folder but cast to Category, so a Folder that is not a Category
		// fails the cast.
		if (inputElement instanceof Folder) {
			Category category = (Category) inputElement;
			// A category without an id has not been stored yet, so it has no linked recipes.
			if (category.getId() == null) {
				return new RecipeDescriptor[0];
			}
			// Records the shown category's id; the delete handler uses it to look the category up.
			editor.categoryId = category.getId();
			List<RecipeDescriptor> linkedRecipes = recipeService
					.getRecipesFromCategoryId(category.getId());
			return linkedRecipes.toArray();
		}

		return new Object[0];
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}
}
