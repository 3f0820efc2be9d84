/*
 * Deletes the saved recipe shown in the editor after the user confirms. When the ingredient
 * service finds ingredients tied to this recipe's id, a second yes/no warning is shown. On yes,
 * those ingredients are deleted and also dropped from the menu planning view's current menu. The
 * recipe's image, audio and video are then deleted, the recipe is deleted with sync, the active
 * editor is closed without saving, and the recipe is removed from the bookshelf tree.
 */
package com.taldelin.dralevia.ui.ingredients;

import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.dralevia.ui.Dialogs;
import com.dralevia.ui.MediaType2;
import com.taldelin.dralevia.ui.callbacks.ContentActions;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.MenuPlanningView;
import com.taldelin.dralevia.ui.views.RecipeView;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * actions for deleting recipe.
 * 
 * 
 */
public final class DeleteRecipeAction extends Action {
	
	/** The editor. */
	private RecipeEditor editor;

	/**
	 * default constructor.
	 * 
	 * @param editor1 recipe editor
	 */
	public DeleteRecipeAction(final RecipeEditor editor1) {
		this.editor = editor1;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void run() {
		Recipe recipe = editor.getRecipe();
		
		// An unsaved recipe has nothing stored, so the action returns without asking.
		if (recipe.getId() == null) {
			return;
		}
		
		String title = AppMessages.getMessage("delete.with.name.title", recipe.getTitle());
		String text = AppMessages.getMessage("single.entity.delete.warn", recipe.getTitle());
		boolean delete = MessageDialog.openQuestion(null, title,
				text);
		
		if (delete) {
			IngredientService ingredientService = 
				ServiceFactory.getInstance().getIngredientService();
			
			List<Ingredient> recipesWithIngredients = 
				ingredientService.selectIngredientsWithRecipeId(recipe.getId());
			
			// Any answer other than yes cancels the whole delete, leaving the ingredients, media
			// and recipe untouched.
			if (!recipesWithIngredients.isEmpty()) {
				Dialogs dlg = Dialogs.getInstance();
				
				String title2 = AppMessages.getMessage("entity.delete.warn");
				int ret = dlg.showMessageBox(title2, 
						AppMessages.getMessage("embed.recipe.delete.warn.msg"), 
					SWT.YES | SWT.NO);
				
				if (ret != SWT.YES) {
					return;
				}
				EditorManager em = EditorManager.getInstance();
				MenuPlanningView menuPlanningView = em.getMenuPlanningView();
				
				for (Ingredient ingredient : recipesWithIngredients) {
					ingredientService.deleteIngredient(ingredient.getId(), SyncOption.SYNC);
					
					if (menuPlanningView != null) {
						List<Ingredient> i = menuPlanningView.getCurrentMenu().getIngredients();
						for (Ingredient i2 : i) {
							// Ids are compared as long values. The break right after remove ends
							// the for-each loop, so its iterator is not advanced over the changed
							// list. Setting the same menu again passes the changed list back to
							// the view.
							if (i2.getId() != null && i2.getId().longValue() == ingredient.getId().longValue()) {
								i.remove(i2);
								menuPlanningView.setCurrentMenu(menuPlanningView.getCurrentMenu());
								break;
							}
						}
					}
				}
			}
			RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
			
			MediaService mediaService = ServiceFactory.getInstance().getMediaService();
			// Each media kind is looked up under the recipe media key and deleted only if found,
			// all before the recipe itself.
			Media image = mediaService.findImage(recipe.getId(), MediaType2.toKey(MediaType2.RECIPE));
			if (image != null) {
				mediaService.deleteMedia(image, SyncOption.SYNC);
			}
			Media audio = mediaService.findAudio(recipe.getId(), MediaType2.toKey(MediaType2.RECIPE));
			if (audio != null) {
				mediaService.deleteMedia(audio, SyncOption.SYNC);
			}
			Media video = mediaService.findVideo(recipe.getId(), MediaType2.toKey(MediaType2.RECIPE));
			if (video != null) {
				mediaService.deleteMedia(video, SyncOption.SYNC);
			}
			
			// The chapter is read before deleteRecipe because removeFromBookshelf needs it
			// afterwards.
			Folder chapter = recipeService.findChapterOfRecipe(recipe.getId());
			
			recipeService.deleteRecipe(recipe, SyncOption.SYNC);
			
			IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()	;
			// Passing false closes the editor without saving, so its pending changes are not
			// written back for a deleted recipe.
			activePage.closeEditor(activePage.getActiveEditor(), false);

			RecipeView recipeView = PerspectiveManager.getRecipeView();
			TreeViewer viewer = null;
			// The tree viewer stays null when the recipe view is not open, and removeFromBookshelf
			// is called with null in that case.
			if (recipeView != null) {
				viewer = recipeView.getTreeViewer();
			}
			
			ContentActions contentActions = new ContentActions();
			contentActions.removeFromBookshelf(recipe, chapter, viewer);	
		}
	}
}
