/*
 * Opens the recipe selected in the bookshelf tree in a recipe editor. The selection must be
 * non-empty and its first element a RecipeDescriptor that is not a Menu; otherwise a message box
 * is shown and nothing opens. The editor input carries the loaded recipe, the category of the
 * parent tree item and the chapter id. checkForOpenedEditor with kind 2 then either swaps the
 * current abstract editor's page (result 1) or opens a new recipe editor (result 3). Only
 * PartInitException is caught; other runtime failures propagate.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.EditorHelper;
import com.taldelin.dralevia.ui.MessageBoxHelper;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditorInput;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.views.BookshelfView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class OpenRecipeEditorHandler extends AbstractHandler{
	
	/**
	 * Shared by all three rejection paths, which differ only in the box title.
	 */
	private static final String SELECT_RECIPE = "Select a Recipe in the Bookshelf";
	public static final String ID = "com.taldelin.dralevia.ui.commands.openRecipeEditorHandler";
	Image image  = PluginActivator.getDefault().getImage("recipe");
	private static ILog logger = PluginActivator.getDefault().getLog();

	public Object execute(ExecutionEvent event) throws ExecutionException {


		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();

		BookshelfView view = (BookshelfView) page
				.findView("com.taldelin.dralevia.ui.views.bookshelfView");

		TreeViewer viewer = view.getTreeViewer();
		ISelection selection = viewer.getSelection();
		
		Recipe recipe = null;
		RecipeEditorInput edtorInp = null ;
		
		if (!selection.isEmpty()) {
			Object obj = ((IStructuredSelection) selection).getFirstElement();

			if (obj instanceof RecipeDescriptor) {

				if (obj instanceof Menu){
					// A Menu that passes the descriptor test is rejected with the "Wait!" title
					// instead of "Invalid".
					MessageBoxHelper.getInstance().displayMessageBox("Wait!", SELECT_RECIPE,image );
					return null;
				}

				TreeItem items[] = viewer.getTree().getSelection();

				// Tests the parent item's data itself for Category. A top-level item has a null
				// parent, which throws NullPointerException here.
				TreeItem parent = items[0].getParentItem();
				Category category = null;
				if (parent.getData() instanceof Category) {

					category = (Category) parent.getData();
				}

				RecipeService rcpServ = ServiceFactory.getInstance()
						.getRecipeService();
				 recipe = rcpServ.findRecipe(((RecipeDescriptor) obj).getId());

				
				 // A recipe with no chapter is opened with -1, the input's "no chapter" id.
				 edtorInp = new RecipeEditorInput(recipe,
								true, category,
								rcpServ.findChapterOfRecipe(recipe.getId()) == null ? -1L
										: rcpServ.findChapterOfRecipe(recipe.getId())
										.getId());
			}
			
			else
			{
				MessageBoxHelper.getInstance().displayMessageBox("Invalid", SELECT_RECIPE,image );
				return null;
			}
				
		}
		else
		{
			MessageBoxHelper.getInstance().displayMessageBox("Invalid", SELECT_RECIPE,image );
			return null;
		}
		
		try{
			
			AbstractCookBookEditor editor = null;
			
			editor = EditorHelper.getInstance().getAbstractEditorInstance(page);
			
			// Kind 2 marks a recipe; result 1 reuses the current editor and result 3 opens a new
			// one.
			int value = EditorHelper.getInstance()
					.checkForOpenedEditor(editor, 2,edtorInp.getRecipe().getId(), true);

			if (value == 1) {
				RecipeEditor recEditor = editor.getRecipeEditor();
				recEditor.setEditorInput(edtorInp);
				recEditor.setRecipe(recipe);
				// The current page is removed and the recipe page added in its place, after the
				// recipe editor already holds its input and recipe.
				editor.removePage(editor.getCurrentPageIndex());
				editor.addPage(editor.getRecipeEditor(), edtorInp);
				editor.setActiveEditor(recEditor);
				
				if(recipe.getId() == null) //createRecipe
				{
					// A recipe without an id gets blank controls; one with an id has its stored
					// values loaded by update().
					recEditor.clearControls();
				}
				else
				{
					recEditor.update();
				}
				
				editor.setPageTitle("Recipe Editor");
				editor.setPartName(recEditor.getPartName());
				editor.setImage(PluginActivator.getDefault().getImage("recipe"));
				editor.addToHistory(edtorInp);

			} else if (value == 3) {
				editor = EditorHelper.getInstance().openNewRecipeEditor(page, recipe, edtorInp, false);

			}
			
			// For results other than 1 or 3, this activates the editor from
			// getAbstractEditorInstance unchanged.
			page.activate(editor);
			
			
		} catch (PartInitException e) {
			IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
			logger.log(status);
		}
		
		return null;
	}
	     	

}
