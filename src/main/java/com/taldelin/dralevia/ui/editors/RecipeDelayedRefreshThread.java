/*
 * Waits one second off the UI thread, then has the recipe editor show its image on the UI thread.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.util.Timespan;

import org.eclipse.swt.widgets.Display;

class RecipeDelayedRefreshThread extends Thread {

    RecipeEditor editor;

    RecipeDelayedRefreshThread(RecipeEditor recipeEditor) {
        this.editor = recipeEditor;
    }

    @Override
    public void run() {
        // If the thread is interrupted while sleeping, the refresh is skipped.
        try {
            sleep(Timespan.ONE_SECOND.milliseconds());
            Display.getDefault().syncExec(new RecipeRefreshRunnable(this));
        } catch (InterruptedException e) {
        }
    }
}
