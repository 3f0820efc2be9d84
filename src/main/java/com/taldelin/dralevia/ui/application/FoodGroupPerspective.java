/*
 * Builds a perspective that opens the cookbook editor and swaps its current page for a food groups
 * page.
 */
package com.taldelin.dralevia.ui.application;

import com.dralevia.ui.FoodGroupsPage;
import com.dralevia.ui.ReusableFormEditorInput;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;

import org.apache.log4j.Logger;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class FoodGroupPerspective implements IPerspectiveFactory {

    private static Logger logger = Logger.getLogger(FoodGroupPerspective.class);
    
	public void createInitialLayout(IPageLayout layout) {
	    layout.setEditorAreaVisible(true);
	    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = window.getActivePage();
	    
	    try {
            // The editor opened for this id is cast to AbstractCookBookEditor; only
            // PartInitException is caught, so a different editor class would make the cast throw
            // out of createInitialLayout.
            AbstractCookBookEditor ed = (AbstractCookBookEditor) page.openEditor(
                    new ReusableFormEditorInput("Cookbook"),
                    "com.taldelin.dralevia.ui.AbstractEditor");
            
            // The current page is removed before the food groups page is added, and that page is
            // then selected by the name "Food Groups".
            ed.removePage(ed.getCurrentPageIndex());
            ed.addPage(new FoodGroupsPage(ed));
            ed.setActivePage("Food Groups");
            ed.setCurrentPageText("Food Groups Editor");            
        }
        catch (PartInitException e) {
            logger.error(e.getMessage(), e);
        }
	}
}
