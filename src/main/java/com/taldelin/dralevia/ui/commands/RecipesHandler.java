/*
 * Opens the recipe selected in the bookshelf view's tree in the cook book editor. The handler
 * reads the bookshelf selection and stops with the same info notice if the selection is empty, is
 * not a RecipeDescriptor, or is a Menu. Otherwise it loads the full Recipe through the
 * RecipeService and wraps it in a RecipeEditorInput together with the parent Category and the
 * chapter id. EditorManager then lets the user choose between reusing the current editor and
 * opening a new one, and the resulting editor is activated on the page.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditorInput;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.views.BookshelfView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Command handler for recipes command.
 */
public class RecipesHandler extends AbstractHandler
{
    /**
     * Plugin log, fetched once when the class loads; a PartInitException raised while opening an
     * editor is recorded here.
     */
    private static ILog log = PluginActivator.getDefault().getLog();

    /**
     * {@inheritDoc}
     */
    @Override
    public Object execute(final ExecutionEvent event)
    {
        final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        final IWorkbenchPage page = window.getActivePage();
        // The bookshelf view must be open on the active page, because its tree viewer supplies the
        // selection.
        BookshelfView bookshelfView = (BookshelfView) page.findView("com.taldelin.dralevia.ui.views.bookshelfView");
        final Image image = PluginActivator.getDefault().getImage("recipe");
        TreeViewer viewer = bookshelfView.getTreeViewer();
        ISelection selection = viewer.getSelection();

        if (selection.isEmpty())
        {
            NotificationService.getInstance().showInfo(AppMessages.getMessage("wait"), "Select a Recipe from the Bookshelf and Click Recipes.",
                image);
            return null;
        }

        // Only the first selected element is used; any further elements of a multi-selection are
        // ignored.
        Object st = ((IStructuredSelection) selection).getFirstElement();

        if (!(st instanceof RecipeDescriptor))
        {
            NotificationService.getInstance().showInfo(AppMessages.getMessage("wait"), "Select a Recipe from the Bookshelf and Click Recipes.",
                image);
            return null;
        }
        else
        {
            // A Menu that passes the descriptor check still gets the notice, so only plain recipe
            // descriptors go on.
            if (st instanceof Menu)
            {
                NotificationService.getInstance().showInfo(AppMessages.getMessage("wait"), "Select a Recipe from the Bookshelf and Click Recipes.",
                    image);
                return null;
            }
            else
            {
                TreeItem[] sels = viewer.getTree().getSelection();
                // The category comes from the data of the selected item's parent tree item and
                // stays null when that data is not a Category.
                TreeItem parent = sels[0].getParentItem();
                Category category = null;

                if (parent.getData() instanceof Category)
                {
                    category = (Category) parent.getData();
                }

                RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
                RecipeDescriptor descriptor = (RecipeDescriptor) st;
                Recipe recipe = recipeService.findRecipe(descriptor.getId());
                // The chapter id is -1 when findChapterOfRecipe returns null; otherwise it is
                // called a second time to read the id.
                RecipeEditorInput input = new RecipeEditorInput(recipe, true, category,
                    recipeService.findChapterOfRecipe(recipe.getId()) == null ? -1L
                            : recipeService.findChapterOfRecipe(recipe.getId()).getId());

                try
                {
                    AbstractCookBookEditor cbe = EditorManager.getInstance().getOrOpenCookBookEditor(page);
                    // 2 selects the recipe editor; 1 reuses the current editor, 3 opens a new one
                    int choice = EditorManager.getInstance().confirmEditorSwitch(cbe, 2, input.getRecipe().getId(), true);

                    // Choice 1 reuses the open cook book editor: its recipe editor takes the new
                    // input, replaces the current page and becomes the active editor.
                    if (choice == 1)
                    {
                        RecipeEditor re = cbe.getRecipeEditor();
                        re.initFromInput(input);
                        re.setRecipe(recipe);
                        cbe.removePage(cbe.getCurrentPageIndex());
                        cbe.addPage(cbe.getRecipeEditor(), input);
                        cbe.setActiveEditor(re);
                        // A recipe without an id is loaded from scratch, while one with an id is
                        // reloaded.
                        if (recipe.getId() == null)
                        {
                            re.loadRecipe();
                        }
                        else
                        {
                            re.reload();
                        }
                        cbe.setCurrentPageText("Recipe Editor");
                        cbe.setPartName(re.getPartName());
                        cbe.applyTitleImage(PluginActivator.getDefault().getImage("recipe"));
                        cbe.navigateTo(input);
                    }
                    else if (choice == 3)
                    {
                        // Choice 3 replaces cbe, so the activation below brings up the new editor
                        // instead of the old one.
                        cbe = EditorManager.getInstance().openRecipeInNewEditor(page, recipe, input, false);
                    }

                    // For any other choice, the existing editor is simply brought to the front
                    // unchanged.
                    page.activate(cbe);
                }
                catch (PartInitException e)
                {
                    Status status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
                    log.log(status);
                }

                return null;
            }
        }
    }
}
