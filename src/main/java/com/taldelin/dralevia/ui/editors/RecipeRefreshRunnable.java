/*
 * UI-thread step of the delayed refresh: asks the editor held by the delaying thread to show its
 * image.
 */
package com.taldelin.dralevia.ui.editors;

class RecipeRefreshRunnable implements Runnable {

    private RecipeDelayedRefreshThread thread;

    RecipeRefreshRunnable(RecipeDelayedRefreshThread recipeDelayedRefreshThread) {
        this.thread = recipeDelayedRefreshThread;
    }

    @Override
    public void run() {
        this.thread.editor.showImage();
    }
}
