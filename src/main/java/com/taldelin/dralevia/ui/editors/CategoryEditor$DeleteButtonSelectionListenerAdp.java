package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.CategoryService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.callbacks.ContentActions;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.RecipeView;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

public class CategoryEditor$DeleteButtonSelectionListenerAdp extends SelectionAdapter {
	private CategoryEditor editor;

	public CategoryEditor$DeleteButtonSelectionListenerAdp(CategoryEditor editor) {
		this.editor = editor;
	}

	public void widgetSelected(SelectionEvent e) {
		// An empty table gets a message before any selection is read.
		if (editor.recipeViewer.getTable().getItemCount() == 0) {
			NotificationService.getInstance().showInfo(
					AppMessages.getMessage("wait"),
					AppMessages.getMessage("no.recipes.to.delete"),
					editor.categoryImage);
			return;
		}
		ISelection invokingSel = editor.recipeViewer.getSelection();
		// Only the first selected recipe is used for the single-item prompt and the view update
		// below.
		Object recipe = ((IStructuredSelection) invokingSel).getFirstElement();
		CategoryService catService = ServiceFactory.getInstance()
				.getCategoryService();

		RecipeDescriptor desc = (RecipeDescriptor) recipe;
		// The dialogs need these items to exist, so an empty selection is reported rather than
		// deleted.
		TableItem itemsToDelete[] = editor.recipeViewer.getTable().getSelection();
		if (itemsToDelete.length == 0) {
			NotificationService.getInstance().showInfo(
					AppMessages.getMessage("wait"),
					AppMessages.getMessage("select.recipe.to.delete"),
					editor.categoryImage);
			return;
		}

		Category category = ((CategoryEditorInput) editor
				.getEditorInput()).getCategory();
		boolean confirmed = false;

		if (itemsToDelete.length > 1) {
			// Ampersands are doubled because dialog text treats a single & as a mnemonic marker.
			if (category.getTitle() != null && !category.getTitle().isEmpty()) {
				confirmed = MessageDialog
						.openQuestion(
								null,
								AppMessages
										.getMessage("delete.theme.title"),
								AppMessages
										.getMessage(
												"multiple.recipe.delete.warn.name",
												itemsToDelete.length, category.getTitle().replace("&",
														"&&")));
			} else {
				confirmed = MessageDialog.openQuestion(null,
						AppMessages.getMessage("delete.theme.title"),
						AppMessages.getMessage(
								"multiple.recipe.remove.warn",
								itemsToDelete.length));
			}
		} else {
			if (category.getTitle() != null) {
				confirmed = MessageDialog
						.openQuestion(
								null,
								AppMessages
										.getMessage("delete.theme.title"),
								AppMessages
										.getMessage(
												"single.recipe.delete.warn.name",
												desc.getTitle().replace("&",
														"&&"), category
														.getTitle().replace("&",
																"&&")));
			} else {
				confirmed = MessageDialog
						.openQuestion(
								null,
								AppMessages
										.getMessage(
												"delete.with.name.title",
												desc.getTitle()),
								AppMessages
										.getMessage(
												"single.recipe.delete.warn",
												desc.getTitle().replace("&",
														"&&")));
			}
		}

		if (!confirmed) {
			return;
		}

		// The first selected row index is kept so that selection can return near it after the rows
		// are gone.
		int index = editor.recipeViewer.getTable().getSelectionIndices()[0];

		for (TableItem i : itemsToDelete) {
			RecipeDescriptor rd = (RecipeDescriptor) i.getData();
			// The category is looked up again by id for each item instead of using the editor
			// input's instance.
			Category cat = catService.findCategory(editor.categoryId);
			
			catService.removeRecipeFromCategory(rd, cat, SyncOption.SYNC);

			Viewer viewer = null;
			RecipeView cookTreeControl = PerspectiveManager.getRecipeView();
			if (null != cookTreeControl) {
				viewer = cookTreeControl.getTreeViewer();
			}
			// The recipe view is updated with the first selected descriptor on each pass, not the
			// one being removed.
			ContentActions.removeRecipeFromCategory(category, desc,
					viewer);

			CookbookActions.refreshOpenEditors();
		}
		// Resetting the input makes the content provider reload the recipes from the service.
		editor.recipeViewer.setInput(category);
		editor.refreshRecipes(category);

		EditorManager.getInstance().selectItemAt(index,
				editor.recipeViewer);
	}
}
