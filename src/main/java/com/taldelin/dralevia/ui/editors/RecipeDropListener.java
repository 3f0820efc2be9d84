package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.DescriptorType;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.CategoryService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.BookshelfView;
import com.taldelin.dralevia.ui.views.RecipeView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;

/**
 * {@link RecipeDropListener} is a {@link ViewerDropAdapter} which handles a
 * drop event into the category editor.
 */
class RecipeDropListener extends ViewerDropAdapter {

	/**
	 * The category editor that receives dropped recipes and whose viewer is refreshed.
	 */
	private CategoryEditor editor;

	/**
	 * Creates a new {@link RecipeDropListener} for the specified viewer.
	 * 
	 * @param viewer
	 *            the viewer which receives the drop
	 * 
	 */
	RecipeDropListener(CategoryEditor parent, final Viewer viewer) {
		// The adapter keeps the viewer for its own drag feedback; the editor is kept separately
		// because drop needs the editor input and its recipe viewer.
		super(viewer);
		this.editor = parent;
	}

	/**
	 * Every drop is accepted here; the drop method filters the data.
	 */
	@Override
	public boolean validateDrop(Object target, int operation,
			TransferData transferType) {
		// Accepting every target and type lets each drop reach drop(), which checks every dropped
		// item on its own.
		return true;
	}

	/**
	 * Not used for the work; drop is overridden and does the adding itself.
	 */
	@Override
	public boolean performDrop(Object data) {
		return true;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Checks to see if the item being dropped into the viewer is a
	 * {@link Recipe}. If so, adds this {@link Recipe} to the category in the
	 * underlying database and updates the currently open bookshelf (if
	 * possible), recipe view (if possible) and category editor.
	 * </p>
	 */
	@Override
	public void drop(DropTargetEvent event) {

		// Drops are ignored until the edited category exists.
		if (!editor.existing) {
			// The event is left as it is, so nothing is added to an unsaved category.
			return;
		}

		// The dropped data must be a List; items that are not recipe descriptors are skipped.
		final List<?> tempList = (List<?>) event.data;

		// Both services are fetched once per drop and shared by every dropped item.
		final CategoryService categoryService =
				ServiceFactory.getInstance().getCategoryService();
		final RecipeService recipeService =
				ServiceFactory.getInstance().getRecipeService();

		// the drop is valid, check that the object being dropped is
		// a RecipeDescriptor
		for (final Object transferData : tempList) {
			// Items of any other type are passed over without notice; a list without recipe
			// descriptors changes nothing.
			if (transferData instanceof Descriptor) {
				final Descriptor d = (Descriptor) transferData;

				// item being dropped is a recipe
				if (d.getContentType().value() == DescriptorType.RECIPE
						.value()) {

					// look up the recipe in the service
					final Recipe recipe =
							recipeService.findRecipe(d.getId());

					// add recipe to category in service
					final Category category =
							((CategoryEditorInput) editor
									.getEditorInput()).getCategory();
					// The category is read from the editor input for each dropped recipe and saved
					// with sync.
					categoryService.addRecipeToCategory(recipe,
							category, null, null, SyncOption.SYNC);

					// update Bookshelf view if possible
					final List<Category> bookshelfCategories =
							BookshelfView.categories;

					// search for the dropped category in the
					// BookshelfView
					for (final Category cat : bookshelfCategories) {
						// update category in Bookshelf view
						if (cat.getId().longValue() == category.getId()
								.longValue()) {

							// update the list of recipes in
							// the category from the service
							List<Recipe> serviceRecipes;

							// The list is read back from the service after the add, so the
							// bookshelf copy holds the stored set, including the recipe just
							// dropped.
							serviceRecipes =
									recipeService
											.getRecipesFromCategoryId(category
													.getId()
													.longValue());

							final ArrayList<Recipe> updatedRecipes;

							// Both branches give a new list detached from the service result; an
							// empty result leaves the bookshelf category with no recipes.
							if (serviceRecipes.isEmpty()) {
								updatedRecipes =
										new ArrayList<Recipe>();
							} else {
								updatedRecipes =
										new ArrayList<Recipe>(
												serviceRecipes);
							}

							// set the category's content to
							// contain the new recipe set
							cat.getContent().clear();
							// The list held by the bookshelf category is changed in place, so
							// anything holding that list sees the new recipes.
							cat.getContent().addAll(updatedRecipes);

							// update the bookshelf view
							final BookshelfView bookshelf =
									PerspectiveManager
											.getBookshelfView();
							// The bookshelf may be closed; then only the model list above is
							// updated.
							if (bookshelf != null) {
								bookshelf.getTreeViewer().refresh();
							}
						}

						// update RecipeView if possible
						final RecipeView view =
								PerspectiveManager.getRecipeView();

						// This runs once per bookshelf category, not only for the matching one.
						if (view != null) {
							view.getTreeViewer().refresh();
						}
					}

					// update category editor view via its viewer
					editor.recipeViewer.refresh();
				}
			}
		}
	}
}
