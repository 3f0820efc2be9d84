/*
 * Disposes the given MenuManager when the widget it is registered on is disposed, so the menu
 * manager goes away together with its owner.
 */
package com.taldelin.dralevia.ui.commands;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class MenuDisposeListener implements DisposeListener {

    private AboutDialog parent;

    private final MenuManager menuManager;

    MenuDisposeListener(AboutDialog parent, MenuManager menuManager) {
        this.parent = parent;
        this.menuManager = menuManager;
    }

    @Override
    public void widgetDisposed(DisposeEvent event) {
        menuManager.dispose();
    }
}
