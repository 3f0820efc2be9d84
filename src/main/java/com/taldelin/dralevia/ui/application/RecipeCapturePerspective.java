/*
 * Same split as the recipe browser: bookshelf at 27% of the width left of the editor, recipe view
 * taking the right half of that.
 */
package com.taldelin.dralevia.ui.application;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class RecipeCapturePerspective implements IPerspectiveFactory {

    public void createInitialLayout(IPageLayout layout) {
        String editorArea = layout.getEditorArea();
        layout.setEditorAreaVisible(true);
        
        layout.addView("com.taldelin.dralevia.ui.views.bookshelfView", IPageLayout.LEFT, 0.27f, editorArea);
        layout.getViewLayout("com.taldelin.dralevia.ui.views.bookshelfView").setCloseable(false);
        layout.getViewLayout("com.taldelin.dralevia.ui.views.bookshelfView").setMoveable(false);
                
        layout.addView("com.taldelin.dralevia.ui.views.recipeView", IPageLayout.RIGHT, 0.50f, "com.taldelin.dralevia.ui.views.bookshelfView");
        // Unlike the bookshelf, the recipe view here is only made non-closeable, so it can still
        // be moved.
        layout.getViewLayout("com.taldelin.dralevia.ui.views.recipeView").setCloseable(false);

    }
}
