/*
 * Responds to a double click in the menu tree by opening what the selected ingredient refers to.
 * For an ingredient without a recipe descriptor, an IngredientDialog opens. The exception is an
 * ingredient with no stored food whose description matches an existing label text; that one only
 * gets an info message. For an ingredient with a descriptor, the recipe opens in an editor when
 * the recipe service finds it. Otherwise the id is looked up as a menu, the menu planning
 * perspective is shown, and the menu planning view is given that menu.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Label;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.service.MenuPlannerService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.dralevia.ui.Dialogs;
import com.dralevia.ui.IngredientDialog;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditorInput;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.model.MenuTreeObject;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;

import java.util.Iterator;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Handles double clicks into the menu tree table.
 */
class MenuPlanningDoubleClickListener implements IDoubleClickListener {

	private MenuPlanningView view;

	MenuPlanningDoubleClickListener(MenuPlanningView view) {
		this.view = view;
	}
	
	public void doubleClick(DoubleClickEvent e) {
		StructuredSelection ss = (StructuredSelection) view.menuViewer.getSelection();
		if (ss.isEmpty()) {
			return;
		}
		RecipeService rs = ServiceFactory.getInstance().getRecipeService();
		MenuTreeObject selected = (MenuTreeObject) ss.getFirstElement();
		Ingredient ing = selected.getIngredient();
		// Tree rows without an ingredient get the same info message as an ingredient that matches
		// a label below.
		if (ing == null) {
			Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"), //$NON-NLS-1$
					AppMessages.getMessage("double.click.ingredient.msg"), //$NON-NLS-1$
					view.menuImage); 
			return;
		} 
		// Computed before the branch, but used only in the label search.
		String ingDescription = view.describeIngredient(ing);
		if (ing.getRecipeDescriptor() == null) {
			Food food = ing.getFood();
			// A food with a non-null id opens its dialog at once, without the label check.
			if (food != null) {
				if (food.getId() != null) {
					IngredientDialog addIngredientDialog = new IngredientDialog(view.addFoodButton.getShell(), view.activeView, selected);
					addIngredientDialog.open();
					return;
				}
			}
			Label label;
			boolean found = false;
			// Linear search of view.labels by exact, case-sensitive equality with the ingredient
			// description. Only whether a match exists matters; the matched label is not used.
			for (Iterator it = view.labels.iterator(); it.hasNext(); ) {
				label = (Label) it.next();
				if (label.getLabelText().equals(ingDescription)) {
					found = true;
					break;
				}
			} 
			if (found) {
				Dialogs.getInstance().showInfo(
						AppMessages.getMessage("wait"), //$NON-NLS-1$
						AppMessages.getMessage("double.click.ingredient.msg"), //$NON-NLS-1$
						view.menuImage); 
				return;
			} else {
				IngredientDialog addIngredientDialog = new IngredientDialog(view.addFoodButton.getShell(), view.activeView, selected);
				addIngredientDialog.open();
				return;
			}
		} else {
			MenuPlannerService menuService = ServiceFactory.getInstance().getMenuPlannerService();
			IWorkbenchPage page = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage();
			RecipeDescriptor rd = ing.getRecipeDescriptor();
			// The descriptor id is tried first as a recipe and then as a menu, so one descriptor
			// type covers both kinds.
			Recipe r = rs.findRecipe(rd.getId());
			if (r != null) {
				// The editor input carries the id of the chapter that holds the recipe. The editor
				// is shown and then navigated to that same input.
				RecipeEditorInput input = new RecipeEditorInput(r, true, null, rs
						.findChapterOfRecipe(r.getId()).getId());
				AbstractCookBookEditor editor;
				try {
					EditorManager em = EditorManager.getInstance();
					editor = em.showRecipe(page, r, input, true);
					editor.navigateTo(input);
				} catch (PartInitException e1) {
					// A failure to start the editor is only printed to the error stream; no dialog
					// is shown.
					e1.printStackTrace();
				}
			} else {
				Menu menu = menuService.getMenu(rd.getId());
				// The view is fetched only after switching to the menu planning perspective, and
				// it is then given the menu found for the descriptor id.
				PerspectiveManager.switchPerspective("com.taldelin.dralevia.ui.application.MenuPlanningPerspectiveWithView", true);
				EditorManager em = EditorManager.getInstance();
				MenuPlanningView mpv = EditorManager.getMenuPlanningView();
				mpv.setCurrentMenu(menu);
			}
		}
	}
}
