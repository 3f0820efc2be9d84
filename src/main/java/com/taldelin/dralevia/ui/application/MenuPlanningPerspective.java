/*
 * Lays out the menu planning perspective: the editor area plus three pinned views split off it.
 */
package com.taldelin.dralevia.ui.application;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class MenuPlanningPerspective implements IPerspectiveFactory {

    public void createInitialLayout(IPageLayout layout) {
    	
        String editorArea = layout.getEditorArea();
        layout.setEditorAreaVisible(true);
        
        // With the left part taking the ratio: the planning view takes 50% of the editor area's
        // width, the bookshelf 28% of that (14% overall), and the recipe view splits the
        // bookshelf's 14%, 7% each.
        layout.addView("com.taldelin.dralevia.ui.views.MenuPlanningView", IPageLayout.LEFT, 0.5f, editorArea);
        layout.addView("com.taldelin.dralevia.ui.views.bookshelfView", IPageLayout.LEFT, 0.28f, "com.taldelin.dralevia.ui.views.MenuPlanningView");
        // Bookshelf and recipe views can be neither closed nor moved; the planning view gets the
        // same at the end.
        layout.getViewLayout("com.taldelin.dralevia.ui.views.bookshelfView").setCloseable(false);
        layout.getViewLayout("com.taldelin.dralevia.ui.views.bookshelfView").setMoveable(false);
        layout.getViewLayout("com.taldelin.dralevia.ui.views.MenuPlanningView").setCloseable(false);
        
        layout.addView("com.taldelin.dralevia.ui.views.recipeView", IPageLayout.RIGHT, 0.5f, "com.taldelin.dralevia.ui.views.bookshelfView");
        layout.getViewLayout("com.taldelin.dralevia.ui.views.recipeView").setCloseable(false);
        layout.getViewLayout("com.taldelin.dralevia.ui.views.recipeView").setMoveable(false);

        layout.getViewLayout("com.taldelin.dralevia.ui.views.MenuPlanningView").setCloseable(false);
        layout.getViewLayout("com.taldelin.dralevia.ui.views.MenuPlanningView").setMoveable(false);

    }
}
