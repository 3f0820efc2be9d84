/*
 * Creates a new recipe, switches to the recipe browser perspective and opens the recipe in an
 * editor there; it also supplies the command's icon. The page is read once before the perspective
 * switch, and that page is used when the recipe is shown. Any exception in these steps is logged
 * to the plug-in log as an error, and the command returns null in every case.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditorInput;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.support2.RecipeHelper;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

/**
 * Creates a new recipe and opens it in the recipe browser perspective.
 */
public class NewRecipeHandler extends AbstractHandler implements IElementUpdater {

	private Image homeImage = PluginActivator.getDefault().getImage("home");

	/**
	 * Shared by all instances; errors are logged with the plug-in id as the status source.
	 */
	private static ILog log = PluginActivator.getDefault().getLog();

	public Object execute(ExecutionEvent event) {
		try {
			IWorkbenchPage rpage = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage();
			PerspectiveManager.switchPerspective(
					"com.taldelin.dralevia.ui.application.recipeBrowserPerspective",
					true);
			Recipe recipe = RecipeHelper.getInstance().createNewRecipe();
			// The input is built with false, null and -1L for its remaining arguments and flagged
			// as not saved before it reaches the editor.
			RecipeEditorInput recipeEditorInput = new RecipeEditorInput(recipe,
					false, null, -1L);
			recipeEditorInput.setSaved(false);
			AbstractCookBookEditor editor = EditorManager.getInstance()
					.showRecipe(rpage, recipe, recipeEditorInput, false);
			// After the editor is shown, it is navigated to this input explicitly.
			editor.navigateTo(recipeEditorInput);
		} catch (Exception e) {
			IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui",
					e.getMessage(), e);
			log.log(status);
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public void updateElement(UIElement element, Map map) {
		// The version check picks which of two icon files the command shows.
		if (Version.isVersion11())
			element.setIcon(PluginActivator
					.getImageDescriptor("resources/images/icons/icon_newrecipe_32_11.png"));
		else
			element.setIcon(PluginActivator
					.getImageDescriptor("resources/images/icons/icon_newrecipe_32.png"));
	}
}
