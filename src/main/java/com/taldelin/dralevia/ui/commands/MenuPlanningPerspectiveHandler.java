/*
 * Puts the menu planning perspective in front, loads a menu into its planning view and supplies
 * the toolbar icon for the command. When the perspective with the planning view is already active,
 * execute only restores the planning and recipe views and stops. Otherwise it builds a menu editor
 * input from the menu id in the preference store, or from a new empty Menu. It then switches
 * perspectives and makes sure the planning view exists. Next it restores the side views and resets
 * the perspective, then hands the menu to the planning view unless that view has unsaved changes.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.service.MenuPlannerService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.ui.editors.MenuEditorInput;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.MenuPlanningView;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.menus.UIElement;

/**
 * Handles menu planning perspective selection and toggle.
 */
public class MenuPlanningPerspectiveHandler extends AbstractHandler implements
		IElementUpdater {

	/**
	 * {@inheritDoc}
	 */
	public Object execute(ExecutionEvent event) {
		// When the menu planning perspective is already open with its planning view, the command
		// only restores its views instead of switching again. A view closed with its own Close
		// button is shown again below.
		IWorkbenchWindow window = HandlerUtil
				.getActiveWorkbenchWindow(event);
		IWorkbenchPage rpage = window.getActivePage();
		IPerspectiveDescriptor mpd = rpage.getPerspective();
		// Both conditions must hold: with the right perspective but no planning view open,
		// execution falls through to the full switch below, which shows the view again.
		if (mpd.getId().equals(
				"com.taldelin.dralevia.ui.application.MenuPlanningPerspectiveWithView")
				&& rpage.findViewReference("com.taldelin.dralevia.ui.views.MenuPlanningView") != null) {
			IViewReference recipe = rpage
					.findViewReference("com.taldelin.dralevia.ui.views.MenuPlanningView");
			try {
				rpage.setPartState(recipe, IWorkbenchPage.STATE_RESTORED);
				// The variable is reused for the recipe view reference, which may be absent, hence
				// the null check.
				recipe = rpage
						.findViewReference("com.taldelin.dralevia.ui.views.recipeView");
				if (recipe != null)
					rpage.setPartState(recipe, IWorkbenchPage.STATE_RESTORED);
			} catch (Exception e) {
				// A failure while restoring is only printed, and the command still returns without
				// switching perspectives.
				e.printStackTrace();
			}
			return null;
		}

		IViewReference recipe = null;
		MenuEditorInput editor = null;

		// Menu_Obj_Id holds the id of the menu to show; 0 means none, and getLong also returns 0
		// when the key was never set.
		long menuId = PlatformUI.getPreferenceStore().getLong("Menu_Obj_Id");
		if (menuId != 0L) {
			MenuPlannerService mps = ServiceFactory.getInstance()
					.getMenuPlannerService();
			Menu menu = mps.getMenu(menuId);
			// A stored id whose menu can no longer be loaded gets the same empty Menu as no id at
			// all.
			if (menu != null) {
				editor = new MenuEditorInput(menu);
			} else {
				editor = new MenuEditorInput(new Menu());
			}
		} else {
			editor = new MenuEditorInput(new Menu());
		}

		PerspectiveManager.switchPerspective(
				"com.taldelin.dralevia.ui.application.MenuPlanningPerspectiveWithView",
				true);
		recipe = rpage
				.findViewReference("com.taldelin.dralevia.ui.views.MenuPlanningView");
		// If the perspective switch did not bring up the planning view, it is opened explicitly
		// and looked up again; a PartInitException is ignored.
		if (recipe == null) {
			try {
				PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getActivePage()
						.showView("com.taldelin.dralevia.ui.views.MenuPlanningView");
				recipe = rpage
						.findViewReference("com.taldelin.dralevia.ui.views.MenuPlanningView");
			} catch (PartInitException e) {
			}
		}
		try {
			rpage.setPartState(recipe, IWorkbenchPage.STATE_RESTORED);
			recipe = rpage
					.findViewReference("com.taldelin.dralevia.ui.views.bookshelfView");
			if (recipe != null)
				rpage.setPartState(recipe, IWorkbenchPage.STATE_RESTORED);

			recipe = rpage
					.findViewReference("com.taldelin.dralevia.ui.views.recipeView");
			if (recipe != null)
				rpage.setPartState(recipe, IWorkbenchPage.STATE_RESTORED);

			// The reset runs after the part states are restored, returning the page to the layout
			// the perspective defines.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage().resetPerspective();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		EditorManager.getInstance();
		MenuPlanningView mpv = EditorManager.getMenuPlanningView();
		// A planning view with unsaved changes keeps its current menu, so the command does not
		// overwrite those edits.
		if (!mpv.isDirty()) {
			mpv.setCurrentMenu(editor.getMenu());
		}

		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public void updateElement(UIElement element, Map map) {
		// The version check picks which of two icon files the command shows.
		if (Version.isVersion11())
			element.setIcon(PluginActivator
					.getImageDescriptor("resources/images/icons/icon_menus_32_11.png"));
		else
			element.setIcon(PluginActivator
					.getImageDescriptor("resources/images/icons/icon_menus_32.png"));

	}
}
