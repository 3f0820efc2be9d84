/*
 * Opens the category editor for a category given by its id as text and moves that editor to the
 * category. The id is parsed and the category is loaded through the shared category service. The
 * category is then wrapped in an editor input, shown on the active workbench page and navigated
 * to. A null id makes run do nothing.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.service.CategoryService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.CategoryEditorInput;
import com.taldelin.dralevia.ui.support2.EditorManager;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

class OpenCategoryEditorRunnable implements Runnable {

    private final OpenCategoryEditorServlet servlet;

    private final String categoryId;

    /**
     * @param openCategoryEditorServlet
     */
    OpenCategoryEditorRunnable(OpenCategoryEditorServlet openCategoryEditorServlet, String categoryId) {
        this.servlet = openCategoryEditorServlet;
        this.categoryId = categoryId;
    }

    public void run() {
        if (categoryId != null) {
            // Text that is not a plain decimal long, such as "12a", throws NumberFormatException
            // here; only PartInitException is caught below, so that exception leaves run.
            final long id = Long.parseLong(categoryId);
            final CategoryService categoryService = ServiceFactory.getInstance().getCategoryService();
            final Category category = categoryService.findCategory(id);

            final CategoryEditorInput categoryEditorInput = new CategoryEditorInput(category);
            // The workbench gives an active window only on the UI thread, so this runnable has to
            // execute there or this chain fails.
            IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

            try {
                AbstractCookBookEditor editor = EditorManager.getInstance().showCategory(activePage, categoryEditorInput, true);
                // Navigation uses the same input object that was shown; if showing fails, the
                // exception is printed and no navigation happens.
                editor.navigateTo(categoryEditorInput);
            }
            catch (PartInitException e) {
                e.printStackTrace();
            }
        }
    }
}
