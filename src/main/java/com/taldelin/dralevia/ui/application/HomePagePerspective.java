/*
 * Perspective with nothing but the visible editor area; it adds no views.
 */
package com.taldelin.dralevia.ui.application;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class HomePagePerspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
        layout.getEditorArea();
        layout.setEditorAreaVisible(true);
	}
}
