/*
 * Deletes the entries listed by the RecipeView, or removes them from the selected Category, after
 * the user confirms. A smart-folder category skips all of this and only clears the view's history.
 * The confirmation wording depends on how many items are listed and on the type of
 * RecipeView.selection. Each confirmed recipe is then handled through the services and the view's
 * recipeMover, and open editors are refreshed. The wait cursor covers the whole run and is cleared
 * in finally, so cancelling or returning early still restores it.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.DescriptorType;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.handlers.DescriptorDeleter;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;

class DeleteRecipesTask implements Runnable {

	private DeleteActionTask context;

	DeleteRecipesTask(DeleteActionTask context) {
		this.context = context;
	}

	public void run() {
		try {
			this.context.shell.setCursor(this.context.cursor);
			// For a smart-folder category the action clears the view's history and does nothing
			// else, with no confirmation asked.
			if ((RecipeView.selection instanceof Category)
					&& (((Descriptor) RecipeView.selection)
							.getDescriptorType() == DescriptorType.SMART_FOLDER)) {
				this.context.action.recipeView.clearHistory();
				return;
			}

			List<Object> roots = this.context.action.recipeView.getDescriptors();

			if (roots.isEmpty()) {
				return;
			}

			// Only the first listed item decides the dialog wording and the content-type label. If
			// that item is not a Descriptor, no dialog is shown and the loop below runs directly.
			Object oo = roots.get(0);
			boolean dialogConfirm = true;

			if ((oo instanceof Descriptor)) {
				Descriptor d = (Descriptor) oo;

				if (roots.size() == 1) {
					String message = "";
					if ((RecipeView.selection instanceof Category)) {
						// Doubling each & stops SWT from reading it as a mnemonic marker, so a
						// title such as "Mac & Cheese" is shown with its ampersand.
						message = "Are you sure you want to remove "
								+ d.getTitle().replace("&", "&&")
								+ " from this category ?";
					} else {
						message = "Are you sure you want to delete ";
						message += d.getTitle().replace("&", "&&");
						message = message + "?";
					}

					String prefix = "Delete ";
					if ((RecipeView.selection instanceof Category)) {
						prefix = "Remove ";
					}

					dialogConfirm = MessageDialog
							.openQuestion(null, prefix
									+ BookshelfView.getTypeLabel(d.getContentType())
									+ " ?", message);

					if (!dialogConfirm) {
						return;
					}
					// Puts the wait cursor back once the modal question has returned.
					this.context.shell.setCursor(this.context.cursor);
				} else {
					String message = "";
					if ((RecipeView.selection instanceof Category)) {
						message = "Are you sure you want to remove "
								+ roots.size() + " "
								+ BookshelfView.getTypeLabelPlural(d.getContentType())
								+ " from this category?";
					} else {
						// For example, 3 items in a plain folder give the dialog title "Delete
						// Multiple <plural label>?" and the message "Are you sure you want to
						// delete these 3 <plural label>?".
						message = "Are you sure you want to delete these "
								+ roots.size() + " ";
						message = message
								+ BookshelfView.getTypeLabelPlural(d.getContentType()) + "?";
					}

					String prefix = "Delete";
					if ((RecipeView.selection instanceof Category)) {
						prefix = "Remove";
					}

					dialogConfirm = MessageDialog.openQuestion(null, prefix
							+ " Multiple "
							+ BookshelfView.getTypeLabelPlural(d.getContentType()) + "?", message);

					if (!dialogConfirm) {
						return;
					}

					this.context.shell.setCursor(this.context.cursor);
				}
			}

			for (Object o : roots) {
				// Items that are not RecipeDescriptor are skipped in both the remove path and the
				// delete path.
				if (!(o instanceof RecipeDescriptor)) {
					continue;
				}
				// In a category the recipe is only unlinked: the category service removes the
				// membership with SyncOption.SYNC, the mover updates the tree, and the recipe
				// itself is kept.
				if ((RecipeView.selection instanceof Category)) {
					ServiceFactory
							.getInstance()
							.getCategoryService()
							.removeRecipeFromCategory(
									(RecipeDescriptor) o,
									(Category) RecipeView.selection,
									SyncOption.SYNC);
					this.context.action.recipeView.recipeMover
							.removeRecipeFromCategory(
									(Category) RecipeView.selection,
									(RecipeDescriptor) o,
									this.context.action.recipeView.treeViewer);
					CookbookActions.refreshOpenEditors();
					continue;
				}
				// The tree, editors and part name are updated only when DescriptorDeleter reports
				// success.
				if (DescriptorDeleter.deleteItem((Descriptor) o)) {
					this.context.action.recipeView.recipeMover.removeFromBookshelf(
							(RecipeDescriptor) o, RecipeView.selection,
							this.context.action.recipeView.treeViewer);
					CookbookActions.closeEditorsForType((Descriptor) o);
					CookbookActions.refreshOpenEditors();
					// The part name gets the tree's current item count when Version.isVersion12()
					// holds, and 0 otherwise.
					this.context.action.recipeView
							.updatePartName(Version.isVersion12() ? this.context.action.recipeView
									.getTreeViewer().getTree().getItemCount()
									: 0);
				}
			}
		} finally {
			this.context.shell.setCursor(null);
		}
	}
}
