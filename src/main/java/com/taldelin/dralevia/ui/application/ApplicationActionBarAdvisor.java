package com.taldelin.dralevia.ui.application;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * Fills the menu bar with the menus whose items plugin.xml contributes (after their additions
 * group) and that ToolbarController edits by path.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	/**
	 * Each menu id is this prefix plus the short id, for example
	 * "com.taldelin.dralevia.ui.application.menu.fileMenu". plugin.xml and ToolbarController must
	 * use the full id.
	 */
	private static final String MENU = "com.taldelin.dralevia.ui.application.menu."; //$NON-NLS-1$

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	@Override
	protected void fillMenuBar(IMenuManager menuBar) {
		MenuManager file = menu(menuBar, "&File", "fileMenu"); //$NON-NLS-1$ //$NON-NLS-2$
		menu(file, "&Import", "fileImportSubMenu"); //$NON-NLS-1$ //$NON-NLS-2$
		menu(file, "E&xport", "fileExportSubMenu"); //$NON-NLS-1$ //$NON-NLS-2$
		// The Insert submenu sits under Edit, with id fileInsertSubMenu.
		menu(menu(menuBar, "&Edit", "editMenu"), "&Insert", "fileInsertSubMenu"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		menu(menuBar, "&View", "viewMenu"); //$NON-NLS-1$ //$NON-NLS-2$
		menu(menuBar, "&Options", "optionsMenu"); //$NON-NLS-1$ //$NON-NLS-2$
		menu(menuBar, "&Help", "helpMenu"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Returns the new menu so that submenus can be nested in it.
	 */
	private static MenuManager menu(IMenuManager parent, String text, String id) {
		MenuManager menu = new MenuManager(text, MENU + id);
		// Each menu gets an additions group so that contributed items have an anchor in it.
		menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		parent.add(menu);
		return menu;
	}

	/**
	 * @return the menu bar manager that the window advisor hands to ToolbarController
	 */
	public IMenuManager getMenuManager() {
		return getActionBarConfigurer().getMenuManager();
	}
}
