package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.callbacks.ContentActions;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.sorting.DescriptorActions;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.BookshelfView;
import com.taldelin.dralevia.ui.views.RecipeView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Delete" item of the recipe pop-up menu: after confirmation, deletes the recipes selected in the
 * table, removes them from the bookshelf, closes their editors and refreshes the tables.
 */
class FolderAssignListener extends SelectionAdapter {

	private RecipePopUpHelper helper;

	private final TableViewer viewer;

	/**
	 * The chapter shown in the table, or null when the table belongs to a cookbook or library
	 * editor.
	 */
	private final Folder folder;

	/**
	 * The chapter table beside the recipe table, or null.
	 */
	private final TableViewer secondViewer;

	FolderAssignListener(RecipePopUpHelper popUpHelperRef, TableViewer tableViewerRef, Folder folderRef,
			TableViewer secondTableViewerRef) {
		super();
		helper = popUpHelperRef;
		viewer = tableViewerRef;
		folder = folderRef;
		secondViewer = secondTableViewerRef;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// An empty selection returns before any dialog is shown.
		StructuredSelection selection = (StructuredSelection) viewer.getSelection();
		if (selection.isEmpty())
			return;

		// Only recipes are deleted here; the descriptors are copied first because removing rows
		// changes the table's selection while the loop runs.
		List<RecipeDescriptor> recipes = new ArrayList<RecipeDescriptor>();
		for (Object element : selection.toList()) {
			if (element instanceof RecipeDescriptor) {
				recipes.add((RecipeDescriptor) element);
			}
		}
		// A selection that holds no recipes also ends here, without a question.
		if (recipes.isEmpty())
			return;

		// Same questions as the chapter editor's recipe delete.
		boolean answer;
		if (recipes.size() > 1) {
			// The count fills the multi-delete message, e.g. 3 for three selected recipes.
			answer = MessageDialog.openQuestion(null, AppMessages.getMessage("confirm.multiple.recipe.delete"),
					AppMessages.getMessage("multiple.recipe.delete.warn", Integer.valueOf(recipes.size())));
		} else {
			// SWT treats a single & as a mnemonic marker, so "Salt & Pepper" becomes "Salt &&
			// Pepper" and shows one &. A null title throws here.
			String title = recipes.get(0).getTitle().replace("&", "&&");
			answer = MessageDialog.openQuestion(null, AppMessages.getMessage("delete.with.name.title", title),
					AppMessages.getMessage("single.entity.delete.warn", title));
		}
		if (!answer)
			return;

		// The view is looked up once, before the loop. When it is not open, null is passed on as
		// the tree viewer.
		BookshelfView bookshelfView = PerspectiveManager.getBookshelfView();
		for (RecipeDescriptor recipe : recipes) {
			// deleteItem returns false when the user declines a follow-up warning; that recipe is
			// then kept.
			if (!DescriptorActions.deleteItem(recipe))
				continue;
			ContentActions.removeFromBookshelf(recipe, folder,
					bookshelfView != null ? bookshelfView.getTreeViewer() : null);
			CookbookActions.closeEditorsForType(recipe);
			// A list or set input is held by the table, so the recipe is taken out of it too.
			Object input = viewer.getInput();
			if (input instanceof Collection) {
				((Collection<?>) input).remove(recipe);
			}
			// The row goes at once; the refresh at the end re-reads the whole table.
			viewer.remove(recipe);
		}

		// Open editors and the other views are refreshed once, after all deletions, not for each
		// recipe.
		CookbookActions.refreshOpenEditors();
		RecipeView recipeView = PerspectiveManager.getRecipeView();
		if (recipeView != null) {
			recipeView.getTreeViewer().refresh();
		}
		if (secondViewer != null) {
			secondViewer.refresh();
		}
		viewer.refresh();
	}
}
