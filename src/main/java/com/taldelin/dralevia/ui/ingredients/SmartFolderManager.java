package com.taldelin.dralevia.ui.ingredients;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.CategoryService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.BookshelfView;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Keeps the smart folders ("Recently Added Recipes", "Recently Viewed Recipes", "Most Viewed
 * Recipes") up to date when a recipe is created or opened. The recently added folder follows the
 * stored recipes by itself; a view is recorded once in the view history, which both viewed
 * folders are read from. The bookshelf then shows the new content.
 */
public final class SmartFolderManager {

	/**
	 * Must match the stored smart folder's name exactly, or the lookup finds nothing.
	 */
	private static final String RECENTLY_VIEWED = "Recently Viewed Recipes";

	private static SmartFolderManager instance;

	private SmartFolderManager() {
	}

	public static synchronized SmartFolderManager getInstance() {
		if (instance == null) {
			instance = new SmartFolderManager();
		}
		return instance;
	}

	/**
	 * A recipe was created: the recently added folder is reloaded.
	 */
	public void addToRecentlyAdded(Recipe recipe) {
		if (recipe == null || recipe.getId() == null) {
			return;
		}
		refreshBookshelf(0);
	}

	/**
	 * A recipe was opened: the view is recorded in the view history and the recently viewed
	 * folder is reloaded.
	 */
	public void updateRecentlyViewed(Recipe recipe) {
		if (recipe == null || recipe.getId() == null) {
			return;
		}
		CategoryService categoryService = ServiceFactory.getInstance().getCategoryService();
		// With no smart folder of this name no view is recorded, but the bookshelf is still
		// refreshed.
		Category recentlyViewed = categoryService.findSmartFolderByName(RECENTLY_VIEWED);
		if (recentlyViewed != null) {
			categoryService.addRecipeToCategory(recipe, recentlyViewed, null, null, SyncOption.SYNC);
		}
		refreshBookshelf(1);
	}

	/**
	 * A recipe was opened: the most viewed folder is reloaded. The view itself is recorded by
	 * {@link #updateRecentlyViewed(Recipe)}, which is called with it.
	 */
	public void countView(Recipe recipe) {
		if (recipe == null || recipe.getId() == null) {
			return;
		}
		// Only refreshes. Without updateRecentlyViewed nothing is recorded.
		refreshBookshelf(2);
	}

	/**
	 * folder: 0 is recently added, 1 recently viewed, any other value most viewed.
	 */
	private static void refreshBookshelf(final int folder) {
		Display display = Display.getDefault();
		Runnable refresh = new Runnable() {
			public void run() {
				// A queued refresh may run after the workbench has closed or while it has no
				// window; then it is skipped.
				if (!PlatformUI.isWorkbenchRunning() || PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null) {
					return;
				}
				BookshelfView view = PerspectiveManager.getBookshelfView();
				// Bookshelf not open or its tree disposed: nothing to refresh.
				if (view == null || view.getTreeViewer() == null || view.getTreeViewer().getControl().isDisposed()) {
					return;
				}
				if (folder == 0) {
					view.refreshRecentlyAdded();
				} else if (folder == 1) {
					view.refreshRecentlyViewed();
				} else {
					view.refreshMostViewed();
				}
			}
		};
		// SWT widgets may only be touched on the UI thread. There the refresh runs at once; from
		// any other thread it is queued with asyncExec.
		if (Display.getCurrent() != null) {
			refresh.run();
		} else {
			display.asyncExec(refresh);
		}
	}
}
