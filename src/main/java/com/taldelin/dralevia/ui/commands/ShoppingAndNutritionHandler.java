/*
 * Builds a shopping and nutrition view for the currently selected recipe or menu. execute reads
 * the active contents and uses only the first item. A Menu or a recipe becomes a
 * ShoppingEditorInput, passed to openShoppingEditor, which opens and loads the editor, switches
 * perspective and records feature usage. An empty selection or any other content type shows an
 * information dialog instead. Errors are written to the plugin log, not thrown.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.Content;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.UsageFeature;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.util.Version;
import com.dralevia.ui.UsageEvent;
import com.dralevia.ui.UsageTracker;
import com.taldelin.dralevia.ui.editors.ShoppingAndNutritionEditor;
import com.taldelin.dralevia.ui.editors.ShoppingEditorInput;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support.MetricsApiSupport;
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

public class ShoppingAndNutritionHandler extends AbstractHandler implements IElementUpdater {

	/**
	 * Set when the class loads, so PluginActivator's default instance must exist before this
	 * handler is first used.
	 */
	static private ILog log = PluginActivator.getDefault().getLog();

	@Override
	public Object execute(ExecutionEvent event) {
		try {
			UsageTracker.trackEvent(UsageEvent.MAKE_A_SHOPPING_LIST);
			IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
			IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			// Only the first selected item is used below: selecting three recipes builds a list
			// for the first of them alone.
			List selectedItems = ActiveContentHelper.getActiveContents(true);
			if (selectedItems.isEmpty()) {
				showListGenerationError(window);
				return null;
			}

			// The cast expects a Content; anything else throws ClassCastException, which the outer
			// catch logs.
			Content selectedContent = (Content) selectedItems.get(0);
			if (selectedContent instanceof Menu) {
				Menu menu = (Menu) selectedContent;
				openShoppingEditor(activePage, new ShoppingEditorInput(menu, true));
			} else if (selectedContent instanceof Recipe || selectedContent instanceof RecipeDescriptor) {
				RecipeService jpa = ServiceFactory.getInstance().getRecipeService();
				Recipe recipe;
				// A descriptor that is not already a Recipe is loaded by id through the recipe
				// service, while a Recipe is used directly without a lookup.
				if ((selectedContent instanceof RecipeDescriptor) && ((RecipeDescriptor) selectedContent).getId() != null
						&& !(selectedContent instanceof Recipe)) {
					recipe = jpa.findRecipe(((RecipeDescriptor) selectedContent).getId());
				} else {
					recipe = (Recipe) selectedContent;
				}
				openShoppingEditor(activePage, new ShoppingEditorInput(recipe, true));
			} else {
				showListGenerationError(window);
			}

		} catch (Exception ex) {
			// Any exception, including a failed lookup, is logged with ERROR status under the
			// plugin id, and the command returns null without a dialog.
			Status s = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", ex.getMessage(), ex);
			log.log(s);
		}

		return null;
	}

	/**
	 * Opens and loads the editor, then switches to the recipe browser perspective and activates
	 * the editor after the switch; feature usage is logged only when none of these steps threw
	 * first.
	 */
	private static void openShoppingEditor(IWorkbenchPage activePage, ShoppingEditorInput input) {
		try {
			ShoppingAndNutritionEditor editor = (ShoppingAndNutritionEditor) activePage.openEditor(input, "com.taldelin.dralevia.ui.ShoppingAndNutritionEditor");
			editor.load(input, true);
			PerspectiveManager.switchPerspective("com.taldelin.dralevia.ui.application.recipeBrowserPerspective", true);
			activePage.activate(editor);
			MetricsApiSupport.logFeatureUsage(UsageFeature.CREATE_SHOPPING_LIST);
		} catch (PartInitException ex) {
			// Only PartInitException is caught here; other runtime exceptions reach the catch in
			// execute.
			Status s = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", ex.getMessage(), ex);
			log.log(s);
		}
	}

	/**
	 * The framework calls this on each refresh of the element; the icon follows the version check.
	 */
	@Override
	public void updateElement(UIElement element, @SuppressWarnings("rawtypes") Map parameters) {
		if (Version.isVersion11()) {
			element.setIcon(PluginActivator.getImageDescriptor("resources/images/icons/icon_list_32_11.png"));
		} else {
			element.setIcon(PluginActivator.getImageDescriptor("resources/images/icons/icon_shopping-list_32.png"));
		}
	}

	/**
	 * Shown both for an empty selection and for content that is neither a menu nor a recipe.
	 */
	private static void showListGenerationError(IWorkbenchWindow window) {
		MessageDialog.openInformation(window.getShell(), AppMessages.getMessage("unable.to.generate.list.title"),
				AppMessages.getMessage("unable.to.generate.list.msg"));
	}
}
