/*
 * Progress-dialog task for sorting menus that moves the work onto the UI thread, since it touches
 * the menu table; syncExec keeps the monitor's caller waiting until sorting ends.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

class SortMenusRunnableWithProgress implements IRunnableWithProgress {
    MenuHomeEditor.SortMenusButtonSelectionListenerAdp adapter;

    SortMenusRunnableWithProgress(MenuHomeEditor.SortMenusButtonSelectionListenerAdp sortMenusButtonSelectionListenerAdp) {
        this.adapter = sortMenusButtonSelectionListenerAdp;
    }

    public void run(IProgressMonitor monitor) {
        Display.getDefault().syncExec(new SortMenusSyncRunnable(this, monitor));
    }
}
