package com.taldelin.dralevia.ui.application;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Kitchen view layout: the kitchen view beside the editor area, where EditorManager.showRecipe
 * shows a recipe in the kitchen view recipe editor. PerspectiveManager hides the tool bar and the
 * menu bar while this perspective is shown.
 */
public class KitchenViewPerspective implements IPerspectiveFactory {

    public void createInitialLayout(IPageLayout layout) {
        String editorArea = layout.getEditorArea();
        // The editor area stays visible because the recipe editor opens there. The view takes 0.3
        // of the width and the editor area the other 0.7.
        layout.setEditorAreaVisible(true);

        // A standalone view without a title bar, left of the editor area.
        layout.addStandaloneView("com.taldelin.dralevia.ui.views.kitchenView", false, IPageLayout.LEFT, 0.3f, editorArea);
        // The view can't be closed or moved, so this layout always stays the view beside the
        // editor area.
        layout.getViewLayout("com.taldelin.dralevia.ui.views.kitchenView").setCloseable(false);
        layout.getViewLayout("com.taldelin.dralevia.ui.views.kitchenView").setMoveable(false);
    }
}
