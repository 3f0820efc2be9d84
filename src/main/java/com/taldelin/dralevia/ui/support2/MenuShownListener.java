/*
 * Menu listener that removes images. Each time a menu is shown, every item that menu holds at that
 * moment has its image cleared. ToolbarController.addMenuListeners attaches one listener to each
 * top-level menu it reaches.
 */
package com.taldelin.dralevia.ui.support2;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A Menu Listener  to remove icons
 *
 */
final class MenuShownListener extends MenuAdapter {
	private ToolbarController controller;
	
	/**
	 * Constructor
	 * @param controller controller
	 */
	MenuShownListener(ToolbarController controller) {
		this.controller = controller;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.events.MenuAdapter#menuShown(org.eclipse.swt.events.MenuEvent)
	 */
	@Override
	public final void menuShown(final MenuEvent e) {
		// Only the direct items of the menu that raised the event are changed. The items of
		// cascaded submenus are not touched here.
		final MenuItem[] items = ((Menu) e.getSource()).getItems();
		for (final MenuItem i : items) {
			i.setImage(null);
		}
	}
}
