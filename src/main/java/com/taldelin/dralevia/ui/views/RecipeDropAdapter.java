/*
 * Handles items dropped onto the recipe view's tree: adding recipes to a category, or moving,
 * copying and reordering them in a folder. All the work is done in drop, using the dragged list
 * from the event data and the view's current selection. That selection must be a Descriptor and
 * not a CookBook; performDrop and validateDrop just return true. For a Category target, each
 * dropped recipe is linked to it and the category's cached content in BookshelfView is reloaded.
 * For a Folder target, each recipe is reordered, copied from the home page's current recipe, moved
 * in from another folder, or pasted as a copy, depending on its state. Both branches show a wait
 * cursor and refresh open editors at the end.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.DescriptorType;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.CategoryService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.dralevia.ui.Dialogs;
import com.dralevia.ui.HomePage;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.sorting.DescriptorActions;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Shell;

class RecipeDropAdapter extends ViewerDropAdapter
{
	private RecipeView view;

	RecipeDropAdapter(RecipeView view, Viewer viewer)
	{
		super(viewer);
		this.view = view;
	}

	/**
	 * Returns true without doing anything, because this class overrides drop and does the work
	 * there.
	 */
	public boolean performDrop(Object data)
	{
		return true;
	}

	public void drop(DropTargetEvent e)
	{

		// A drop onto an item that has already been disposed ends here without any change.
		if (e.item != null && e.item.isDisposed())
		{
			e.item.dispose();
			return;
		}

		// Only a list of dragged items is handled.
		if (!(e.data instanceof List))
		{
			return;
		}

		// Condition:
		// Target cannot be a cookbook!
		if (view.selection instanceof CookBook || !(view.selection instanceof Descriptor))
			return;

		// The list is what the drag source supplied; RecipeDragSourceListener fills it with the
		// view's selections.
		List list = (List) e.data;

		// The item under the pointer, and whether the drop lands before, after or on it, both come
		// from ViewerDropAdapter and are used only by the folder branch.
		Object sourceTarget = determineTarget(e);
		int location = determineLocation(e);

		// The target is the view's selection, not the item under the pointer.
		Descriptor dropTarget = (Descriptor) (view.selection);

		for (Object o : list)
		{
			// A descriptor may be dropped onto itself only directly on it. Dropping it before or
			// after itself shows a message and cancels the whole drop, including the other items.
			if (o instanceof Descriptor
					&& ((Descriptor) o).getId().longValue() == dropTarget.getId().longValue())
			{
				if (location != LOCATION_ON)
				{
					Dialogs.getInstance().showInfo(
							AppMessages.getMessage("wait"),
							AppMessages.getMessage("select.chapter.to.drop"),
							PluginActivator.getDefault().getImage("app"));
					return;
				}
			}
		}

		if (view.selection instanceof Category)
		{
			Shell shell = view.getSite().getShell();

			try
			{
				Cursor waitCursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
				shell.setCursor(waitCursor);

				CategoryService categoryService = ServiceFactory.getInstance().getCategoryService();
				RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();

				// Only recipe descriptors with a non-zero id are added to a category; all other
				// entries in the list are skipped.
				for (Object o : list)
				{
					if (o instanceof Descriptor
							&& ((Descriptor) o).getId().longValue() != 0
							&& ((Descriptor) o).getContentType().value() == DescriptorType.RECIPE
									.value())
					{

						Descriptor dropped = (Descriptor) o;

						Recipe r = recipeService.findRecipe(dropped.getId());

						Category cat = (Category) view.selection;

						List<RecipeDescriptor> descriptors = categoryService
								.findRecipesForCategory(cat.getId());
						for (RecipeDescriptor rd : descriptors)
						{
							long foodId = rd.getId().longValue();
							long catId = dropped.getId().longValue();
						}
						categoryService.addRecipeToCategory(r, cat, null, null, SyncOption.SYNC);
						
						// Reloads the content of the matching cached category from the recipe
						// service, so the view's tree shows the new link. The bookshelf viewer is
						// refreshed once for each cached category, whether or not it matched.
						for (Category c : BookshelfView.categories)
						{							
							if (c.getId().longValue() == cat.getId().longValue())
							{	
								List<Recipe> ret = recipeService.getRecipesFromCategoryId(cat
										.getId().longValue());
								ArrayList<Recipe> newlist = null;
								if (ret.isEmpty())
								{
									newlist = new ArrayList<Recipe>();
								}
								else
								{
									newlist = new ArrayList<Recipe>(ret);
								}
								c.getContent().clear();
								c.getContent().addAll(newlist);
								view.treeViewer.refresh();
							}
							
							// refresh bookshelf view for categories
							BookshelfView bookshelfView = PerspectiveManager.getBookshelfView();
							if (bookshelfView != null) 
								bookshelfView.getViewer().refresh();
						}
					}
				}
				// Open editors are refreshed once, after all dropped items are handled.
				CookbookActions.refreshOpenEditors();

			} finally
			{
				shell.setCursor(null);
			}
		}
		else if (view.selection instanceof Folder)
		{
			Shell shell = view.getSite().getShell();

			try
			{
				Cursor waitCursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
				shell.setCursor(waitCursor);

				RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();

				for (Object o : list)
				{
					// Unlike the category branch, a descriptor with id 0 is accepted here, because
					// that id selects the copy path below.
					if (o instanceof Descriptor
							&& ((Descriptor) o).getContentType().value() == DescriptorType.RECIPE
									.value())
					{

						Descriptor dropped = (Descriptor) o;

						Folder dropFolder = (Folder) view.selection;

						// When the folder already has a recipe named like the dropped one, only
						// reordering is possible. Dropping on an item shows a notice and skips
						// that recipe; dropping before or after a recipe descriptor moves the
						// dropped one next to it.
						if (DescriptorActions.hasRecipeNamedLike(dropped, dropFolder))
						{

							if (location == LOCATION_ON)
							{
								Dialogs.getInstance().showInfo(
										AppMessages.getMessage("wait"),
										AppMessages.getMessage("recipe.exists.in.chapter",
												dropped.getTitle()),
										PluginActivator.getDefault().getImage("app"));

								continue;
							}
							if (sourceTarget instanceof RecipeDescriptor)
							{
								RecipeDescriptor targetDescriptor = (RecipeDescriptor) sourceTarget;
								view.recipeMover
										.moveDescriptorToTarget(dropped, targetDescriptor);
								view.treeViewer.refresh();
							}

							continue;

						}
						else if (dropped.getId().longValue() == 0
								&& HomePage.currentRecipe != null)
						{
							// Dropped item has no id yet:
							// make a copy of the current recipe in the target folder...

							Long newId = view.recipeMover.addRecipeToFolder(HomePage.currentRecipe,
									dropFolder.getId().longValue());
							// With a null id the bookshelf is left unchanged.
							if (newId != null)
							{
								// find descriptor for new recipe
								RecipeDescriptor rd = recipeService.findRecipeDescriptor(newId);

								view.recipeMover.addToBookshelf(rd, dropFolder, view.treeViewer);
							}

							// The current recipe is cleared so it is copied only once.
							HomePage.currentRecipe = null;

							continue;
						}

						// The recipe is loaded so its parent folder can be compared with the
						// target folder.
						Recipe r = recipeService.findRecipe(dropped.getId());

						// From another folder, the recipe is reparented with a null position,
						// removed from the bookshelf, and then the target folder is opened.
						if (dropFolder.getId().longValue() != r.getParentId().longValue())
						{
							view.recipeMover.moveToParent((Descriptor) r, dropFolder.getId(), (Double) null);
							view.recipeMover.removeFromBookshelf(r, null, view.treeViewer);

							view.recipeMover.openFolder(dropFolder);
						}
						else
						{
							// Dropped into its own folder, the recipe is pasted as a new copy. The
							// copy is added to the bookshelf only when paste returns an id.
							Long recipeId = view.recipeMover.pasteDescriptor(r, dropFolder, true);
							if (recipeId != null)
							{
								Recipe theNew = recipeService.findRecipe(recipeId);
								view.recipeMover.addToBookshelf(theNew, dropFolder, view.treeViewer);
							}
						}
					}

				}

				// Open editors are refreshed once, after the whole list.
				CookbookActions.refreshOpenEditors();

			} finally
			{
				shell.setCursor(null);
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.jface.viewers.ViewerDropAdapter#validateDrop(java.lang.Object,
	 * int, org.eclipse.swt.dnd.TransferData)
	 */
	@Override
	public boolean validateDrop(Object target, int operation, TransferData transferType)
	{
		// Every drop is accepted here; drop itself filters by data type and by target.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.jface.viewers.ViewerDropAdapter#dropAccept(org.eclipse.swt.dnd
	 * .DropTargetEvent)
	 */
	@Override
	public void dropAccept(DropTargetEvent event)
	{

	}

}
