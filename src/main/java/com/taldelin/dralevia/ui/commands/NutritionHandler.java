/*
 * Opens a shopping list and nutrition editor for the active content. It records a usage event,
 * takes the first active content and opens the shopping and nutrition editor on it in the recipe
 * browser perspective. A Menu goes straight into the editor input. A Recipe is used as it is,
 * while a RecipeDescriptor that is not a Recipe and has an id is first loaded as a full Recipe
 * from the recipe service. No active content, or content of any other type, shows an information
 * dialog instead. Exceptions are logged to the plug-in log.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.Content;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.util.Version;
import com.dralevia.ui.UsageEvent;
import com.dralevia.ui.UsageTracker;
import com.taldelin.dralevia.ui.editors.ShoppingAndNutritionEditor;
import com.taldelin.dralevia.ui.editors.ShoppingEditorInput;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.ActiveContentHelper;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;

import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.menus.UIElement;

/**
 * Opens the shopping and nutrition editor for the active menu or recipe.
 */
public class NutritionHandler extends AbstractHandler implements
		IElementUpdater {

	private static ILog log = PluginActivator.getDefault().getLog();

	/**
	 * {@inheritDoc}
	 */
	public Object execute(ExecutionEvent event) {
		try {
			// The usage event is recorded before any check, so attempts that end in the error
			// dialog are counted too.
			UsageTracker.track(UsageEvent.MAKE_A_SHOPPING_LIST);
			// getActiveWorkbenchWindowChecked throws an ExecutionException when the event has no
			// active window; that lands in the catch below and is logged.
			IWorkbenchWindow window = HandlerUtil
					.getActiveWorkbenchWindowChecked(event);
			IWorkbenchPage rpage = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage();
			// The true argument is passed through to ActiveContentHelper; only the first element
			// of the result is used.
			List<Content> activeContents2 = ActiveContentHelper
					.getActiveContents(true);
			if (activeContents2.isEmpty()) {
				showListError(window);
				return null;
			}

			// With several active contents only the first decides what opens, e.g. a Menu followed
			// by a Recipe opens the list for the menu.
			Content content = activeContents2.get(0);
			if (content instanceof Menu) {
				Menu menu = (Menu) content;
				openShoppingEditor(rpage, new ShoppingEditorInput(menu, false));
			} else if (content instanceof Recipe
					|| content instanceof RecipeDescriptor) {
				RecipeService recipeService = ServiceFactory.getInstance()
						.getRecipeService();
				Recipe selectedRecipe = null;
				// Content that is a Recipe is cast directly; a descriptor that is not a Recipe is
				// resolved to a full Recipe through its id.
				if (content instanceof RecipeDescriptor
						&& !(content instanceof Recipe)
						&& ((RecipeDescriptor) content).getId() != null) {
					selectedRecipe = recipeService
							.findRecipe(((RecipeDescriptor) content).getId());
				} else {
					selectedRecipe = (Recipe) content;
				}
				openShoppingEditor(rpage, new ShoppingEditorInput(
						selectedRecipe, false));
			} else {
				showListError(window);
			}
		} catch (Exception e) {
			IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui",
					e.getMessage(), e);
			log.log(status);
		}
		return null;
	}

	/**
	 * Shows a message that the shopping list cannot be generated.
	 * 
	 * @param window
	 *            the active workbench window instance
	 */
	private static void showListError(IWorkbenchWindow window) {
		MessageDialog.openInformation(window.getShell(), AppMessages
				.getMessage("unable.to.generate.list.title"), AppMessages
				.getMessage("unable.to.generate.list.msg"));
	}

	/**
	 * Switches to the recipe browser perspective before opening the editor, then hands the same
	 * input to setShoppingInput with false. A PartInitException from opening is logged, and no
	 * editor setup follows.
	 */
	private static void openShoppingEditor(IWorkbenchPage page,
			ShoppingEditorInput input) {
		// Switch to the desired perspective
		PerspectiveManager.switchPerspective(
				"com.taldelin.dralevia.ui.application.recipeBrowserPerspective", true);
		try {
			ShoppingAndNutritionEditor editor = (ShoppingAndNutritionEditor) page
					.openEditor(input,
							"com.taldelin.dralevia.ui.ShoppingAndNutritionEditor");
			editor.setShoppingInput(input, false);
		} catch (PartInitException ex) {
			IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui",
					ex.getMessage(), ex);
			log.log(status);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public void updateElement(UIElement element, Map map) {
		// The version check picks which of two icon files the command shows.
		if (Version.isVersion11())
			element.setIcon(PluginActivator
					.getImageDescriptor("resources/images/icons/icon_nutrition_32_11.png"));
		else
			element.setIcon(PluginActivator
					.getImageDescriptor("resources/images/icons/icon_nutrition_32.png"));

	}
}
