package com.taldelin.dralevia.ui.application;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Kitchen view layout: the kitchen view alone fills the window. The editor area is hidden, and
 * PerspectiveManager hides the tool bar and the menu bar while this perspective is shown.
 */
public class KitchenViewPerspective implements IPerspectiveFactory {

    public void createInitialLayout(IPageLayout layout) {
        String editorArea = layout.getEditorArea();
        layout.setEditorAreaVisible(false);

        // A standalone view without a title bar; with the editor area hidden it takes the whole
        // page whatever the ratio.
        layout.addStandaloneView("com.taldelin.dralevia.ui.views.kitchenView", false, IPageLayout.LEFT, 0.95f, editorArea);
        layout.getViewLayout("com.taldelin.dralevia.ui.views.kitchenView").setCloseable(false);
        layout.getViewLayout("com.taldelin.dralevia.ui.views.kitchenView").setMoveable(false);
    }
}
