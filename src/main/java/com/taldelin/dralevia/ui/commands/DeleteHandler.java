/*
 * Routes the Delete command to whichever part is active: the menu planning view, the bookshelf
 * view, or one of the ingredients, brands, units and food group form editors. For the editors it
 * walks from editor to form page to master block and calls that block's delete method. For the two
 * views it fetches the view instance from a manager rather than using the active part. Any other
 * active part makes the command do nothing. Exceptions are caught and written to the plugin log,
 * so execute returns null and does not throw.
 */
package com.taldelin.dralevia.ui.commands;

import com.dralevia.ui.BrandsFormPage;
import com.dralevia.ui.BrandsMasterBlock;
import com.taldelin.dralevia.ui.editors.BrandsSimpleFormEditor;
import com.taldelin.dralevia.ui.editors.FoodGroupFormEditor;
import com.taldelin.dralevia.ui.editors.IngredientsSimpleFormEditor;
import com.taldelin.dralevia.ui.editors.UnitsFormEditor;
import com.dralevia.ui.FoodGroupItem;
import com.dralevia.ui.FoodGroupsPage;
import com.dralevia.ui.GroupMasterDetailsBlock;
import com.dralevia.ui.IngredientsFormPage;
import com.dralevia.ui.IngredientsMasterBlock;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.dralevia.ui.SaveablePart;
import com.dralevia.ui.UnitsMasterBlock;
import com.dralevia.ui.UnitsFormPage;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.BookshelfView;
import com.taldelin.dralevia.ui.views.MenuPlanningView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class DeleteHandler extends AbstractHandler {

    /**
     * Static, so it is resolved when the class loads, and the plugin activator must already exist
     * by then.
     */
    private static ILog log = PluginActivator.getDefault().getLog();

    @Override
    public Object execute(ExecutionEvent event) {
        try {
            // The checked variant throws ExecutionException when the event has no active window;
            // the catch below turns that into a log entry.
            IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
            IWorkbenchPage activePage = window.getActivePage();
            IWorkbenchPart part = activePage.getActivePart();
            if (part instanceof MenuPlanningView) {
                EditorManager.getInstance();
                // The view is looked up through the manager instead of being cast from the active
                // part; a null result makes this branch do nothing.
                MenuPlanningView menuView = EditorManager.getMenuPlanningView();
                if (menuView != null) {
                    menuView.removeSelected();
                }
            }
            else if (part instanceof BookshelfView) {
                BookshelfView bView = PerspectiveManager.getBookshelfView();
                if (bView != null) {
                    // Runs the view's own delete action instead of deleting items directly.
                    bView.getDeleteAction().run();
                }
            }
            else if (part instanceof IngredientsSimpleFormEditor) {
                IngredientsSimpleFormEditor sfe = (IngredientsSimpleFormEditor) part;
                IngredientsFormPage ingredientsPage = sfe.getIngredientsPage();
                IngredientsMasterBlock mb = ingredientsPage.getController();
                mb.deleteSelectedFood();
            }
            else if (part instanceof BrandsSimpleFormEditor) {
                BrandsSimpleFormEditor sfe = (BrandsSimpleFormEditor) part;
                BrandsFormPage brandsPage = sfe.getBrandsPage();
                BrandsMasterBlock mb = brandsPage.getBrandPart();
                mb.deleteSelectedBrands();
            }
            else if (part instanceof UnitsFormEditor) {
                UnitsFormEditor sfe = (UnitsFormEditor) part;
                UnitsFormPage unitsPage = sfe.getUnitsPage();
                UnitsMasterBlock mb = unitsPage.getMasterBlock();
                // deleteUnits takes the SaveablePart that save returns, so save must run before
                // the delete.
                SaveablePart sp = mb.save();
                mb.deleteUnits(sp);
            }
            else if (part instanceof FoodGroupFormEditor) {
                FoodGroupFormEditor sfe = (FoodGroupFormEditor) part;
                FoodGroupsPage foodPage = sfe.getGroupsPage();
                GroupMasterDetailsBlock mb = foodPage.getFoodGroupsPanel();
                // The item currently shown in the details page is the one handed to deleteGroups.
                FoodGroupItem item = mb.getDetailsPage();
                mb.deleteGroups(item);
            }
        }
        catch (Exception e) {
            // Wraps the exception and its message at ERROR severity under the plugin id, so it
            // lands in the platform log instead of reaching the command framework.
            IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
            log.log(status);
        }
        return null;
    }

}
