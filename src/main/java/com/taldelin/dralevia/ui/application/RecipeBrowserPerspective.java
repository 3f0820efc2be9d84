/*
 * Lays out the recipe browser perspective: a bookshelf view left of the editor area and a recipe
 * view split off the bookshelf.
 */
package com.taldelin.dralevia.ui.application;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class RecipeBrowserPerspective implements IPerspectiveFactory {

    public void createInitialLayout(IPageLayout layout) {
    	
        String editorArea = layout.getEditorArea();
        layout.setEditorAreaVisible(true);

        // Worked split: bookshelf gets 27% of the width and the editor 73%; the recipe view then
        // takes the right half of the bookshelf's 27%, leaving 13.5% each.
        layout.addView("com.taldelin.dralevia.ui.views.bookshelfView", IPageLayout.LEFT, 0.27f, editorArea);
        layout.getViewLayout("com.taldelin.dralevia.ui.views.bookshelfView").setCloseable(false);
        layout.getViewLayout("com.taldelin.dralevia.ui.views.bookshelfView").setMoveable(false);
        
        
        layout.addView("com.taldelin.dralevia.ui.views.recipeView", IPageLayout.RIGHT, 0.50f, "com.taldelin.dralevia.ui.views.bookshelfView");
        layout.getViewLayout("com.taldelin.dralevia.ui.views.recipeView").setMoveable(false);
        layout.getViewLayout("com.taldelin.dralevia.ui.views.recipeView").setCloseable(false);

    }
}
