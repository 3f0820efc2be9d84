/*
 * Shows the category home editor on the active workbench page, points it at a new home input and
 * then switches to the recipe browser perspective. All three steps share one try block, so a
 * PartInitException from showing the editor skips both the navigation and the perspective switch,
 * and is only printed.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.CategoryHomeEditorInput;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

class OpenCategoryHomeEditorRunnable implements Runnable {

    private final OpenCategoryHomeEditorServlet servlet;

    /**
     * @param openCategoryHomeEditorServlet
     */
    OpenCategoryHomeEditorRunnable(OpenCategoryHomeEditorServlet openCategoryHomeEditorServlet) {
        servlet = openCategoryHomeEditorServlet;
    }

    @Override
    public void run() {
        // The active window is only available on the UI thread, so this runnable has to be run
        // there.
        IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        try {
            final AbstractCookBookEditor editor = EditorManager.getInstance().showCategoryHome(workbenchPage, true);
            final CategoryHomeEditorInput categoryHomeEditorInput = new CategoryHomeEditorInput();
            editor.navigateTo(categoryHomeEditorInput);

            PerspectiveManager.switchPerspective("com.taldelin.dralevia.ui.application.recipeBrowserPerspective", true);
        }
        catch (PartInitException e) {
            e.printStackTrace();
        }
    }
}
