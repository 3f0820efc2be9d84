/*
 * Command handler that brings up the recipe browser perspective and sets every editor on the page
 * back to its restored state, switching first only when a different perspective is active. As an
 * element updater it also sets the command's icon, using the version 11 image when
 * Version.isVersion11() holds.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.menus.UIElement;

public class RecipeViewingPerspectiveHandler extends AbstractHandler implements IElementUpdater {

	public Object execute(ExecutionEvent event) {
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);

		IWorkbenchPage activePage = window.getActivePage();

		IPerspectiveDescriptor perspDesc = activePage.getPerspective();
		String lastPerspective = perspDesc.getId();
		String recipeBrowserPerspective = "com.taldelin.dralevia.ui.application.recipeBrowserPerspective";

		// if switiching to the same perspective only restore all the editor parts
		// in the current perspectives
		if (lastPerspective.equals(recipeBrowserPerspective)) {
			// Already in the recipe browser, nothing is switched; each editor is set to the
			// restored state, undoing any maximised or minimised one.
			for (IEditorReference editorRef : activePage.getEditorReferences()) {
				activePage.setPartState(editorRef, IWorkbenchPage.STATE_RESTORED);
			}
		} else {
			PerspectiveManager.switchPerspective(recipeBrowserPerspective, true);

			// restore editor parts
			for (IEditorReference editorRef : activePage.getEditorReferences()) {
				activePage.setPartState(editorRef, IWorkbenchPage.STATE_RESTORED);
			}
		}

		// The handler has no result to pass back, so it returns null.
		return null;
	}

	/**
	 * Called by the workbench for UI elements bound to this command, such as a toolbar button, to
	 * set their icon.
	 */
	public void updateElement(UIElement element, Map parameters) {
		if (Version.isVersion11()) {
			ImageDescriptor imgDescRecipes = PluginActivator.getImageDescriptor("resources/images/icons/icon_recipes_32_11.png");
			element.setIcon(imgDescRecipes);
		} else {
			ImageDescriptor imgDescRecipes = PluginActivator.getImageDescriptor("resources/images/icons/icon_recipes_32.png");
			element.setIcon(imgDescRecipes);
		}
	}
}
