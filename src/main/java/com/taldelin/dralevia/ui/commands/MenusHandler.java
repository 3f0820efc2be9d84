/*
 * Loads the menu whose id is kept in the preference store, switches to the menu planning
 * perspective and gives that menu to the planning view. When no id is stored, or the id finds no
 * menu, a new empty Menu is used instead. No views are restored and the perspective is not reset
 * here.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.service.MenuPlannerService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.editors.MenuEditorInput;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.MenuPlanningView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.PlatformUI;

/**
 * Switches to the menu planning perspective and shows the stored menu.
 */
public class MenusHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) {

		long menuId = PlatformUI.getPreferenceStore().getLong("Menu_Obj_Id");
		Menu menu = null;
		MenuEditorInput editor;
		if (menuId != 0L) {
			MenuPlannerService mps = ServiceFactory.getInstance()
					.getMenuPlannerService();
			menu = mps.getMenu(menuId);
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

		EditorManager.getInstance();
		MenuPlanningView mpv = EditorManager.getMenuPlanningView();
		// While the planning view is dirty it keeps its menu, so unsaved edits are not replaced.
		if (!mpv.isDirty()) {
			mpv.setCurrentMenu(editor.getMenu());
		}

		return null;
	}
}
