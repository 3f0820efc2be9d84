/*
 * Copies each selected menu in the bookshelf view and reloads the copy through the menu planner
 * service. It adds the copy to the view's shared menu list, kept in display order, then refreshes
 * the open editors and the tree. The shell, wait cursor and view all come through the owning
 * cursor runnable.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.service.MenuPlannerService;
import com.taldelin.dralevia.core.service.ServiceFactory;

import java.util.Collections;
import java.util.List;

import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.sorting.ContentDisplayOrdinalComparator;

class AddMenuRunnable implements Runnable {
    private AddMenuCursorRunnable owner;

    /**
     * Constructor
     */
    AddMenuRunnable(AddMenuCursorRunnable owner) {
        this.owner = owner;
    }

    /** {@inheritDoc} */
    public void run() {
        owner.shell.setCursor(owner.cursor);
        try {
            List<?> contentList = owner.action.view.getSelectedItems();
            MenuPlannerService menuPlannerService = ServiceFactory.getInstance().getMenuPlannerService();
            for (Object o : contentList) {
                // Items of any other type are skipped, and a selected menu is pasted as a
                // descriptor.
                if (o instanceof Menu) {
                    Descriptor d = (Descriptor) o;
                    Long newId = owner.action.view.contentActions.pasteDescriptor(d, null, false);
                    // A null id means the paste made no copy, so the list, editors and tree are
                    // left as they are.
                    if (newId != null) {
                        Menu newMenu = menuPlannerService.getMenu(newId);
                        BookshelfView.menus.add(newMenu);
                        // Sorting after every add keeps the shared list in display-ordinal order
                        // even when several menus are copied in one run.
                        Collections.sort(BookshelfView.menus, new ContentDisplayOrdinalComparator());
                        CookbookActions.refreshOpenEditors();
                        owner.action.view.treeViewer.refresh();
                    }
                }
            }
        } finally {
            // Restores the default cursor even when the paste or a refresh throws.
            owner.shell.setCursor(null);
        }
    }
}
