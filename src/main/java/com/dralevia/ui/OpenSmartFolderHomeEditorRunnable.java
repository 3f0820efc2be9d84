/*
 * Shows the smart folder home editor on the active workbench page, navigates it to a new home
 * input and switches to the recipe browser perspective. The steps run in that order inside one try
 * block. If the editor cannot be opened, the PartInitException is printed and neither the
 * navigation nor the perspective switch happens.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.SmartFolderHomeEditorInput;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

class OpenSmartFolderHomeEditorRunnable implements Runnable {

    private final OpenSmartFolderHomeEditorServlet servlet;

    /**
     * @param openSmartFolderHomeEditorServlet
     */
    OpenSmartFolderHomeEditorRunnable(OpenSmartFolderHomeEditorServlet openSmartFolderHomeEditorServlet) {
        this.servlet = openSmartFolderHomeEditorServlet;
    }

    @Override
    public void run() {

        IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        try {
            AbstractCookBookEditor editor = EditorManager.getInstance().showSmartFolderHome(workbenchPage, true);
            SmartFolderHomeEditorInput smartFolderHomeEditorInput = new SmartFolderHomeEditorInput();
            editor.navigateTo(smartFolderHomeEditorInput);

            // Uses the same perspective id as the category home runnable, so both home views end
            // in the same perspective.
            PerspectiveManager.switchPerspective("com.taldelin.dralevia.ui.application.recipeBrowserPerspective", true);

        }
        catch (PartInitException e) {
            e.printStackTrace();
        }
    }
}
