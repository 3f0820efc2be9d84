/*
 * Runs recipe sorting with progress reporting: run hands the monitor to a SortRecipesSyncRunnable
 * and executes it on the display thread with syncExec, blocking the caller until it finishes.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

/**
 * Runnable that triggers recipe sorting in the Recipe viewer.
 */
class RecipeSorter implements IRunnableWithProgress {
    CookBookEditor.SortRecipesButtonSelectionListenerAdp adapter;

    RecipeSorter(CookBookEditor.SortRecipesButtonSelectionListenerAdp param0) {
        this.adapter = param0;
    }

    @Override
    public void run(IProgressMonitor progressMonitor) {
        Display.getDefault().syncExec(
                new SortRecipesSyncRunnable(this, progressMonitor));
    }
}
