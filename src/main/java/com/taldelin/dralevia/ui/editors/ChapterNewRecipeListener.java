/*
 * Uses the workbench's active page to create one blank recipe per selected chapter row and open it
 * in its own recipe editor, tied to that chapter as its parent.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.RecipeHelper;

import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

// Creates a new recipe in each selected chapter and opens it in an editor.
class ChapterNewRecipeListener extends SelectionAdapter {

	private ChapterPopUpHelper helper;
	private final TableViewer viewer;


	ChapterNewRecipeListener(ChapterPopUpHelper helper, TableViewer viewer) {
		this.helper = helper;
		this.viewer = viewer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		StructuredSelection selection = (StructuredSelection) viewer.getSelection();
		if (selection.isEmpty())
			return;
		// Every row of the table is assumed to be a folder; the list is used without checking
		// element types.
		List<Folder> list = selection.toList();
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage activePage = window.getActivePage();
		// With two chapters selected, two recipes are created and two editors are opened.
		for (Folder f : list) {
			// create empty recipe and its editor input
			Recipe recipe = RecipeHelper.getInstance().createNewRecipe();
			// The chapter's id is given as the new recipe's parent, so the recipe belongs to that
			// chapter once it is saved.
			RecipeEditorInput input = new RecipeEditorInput(recipe, false, null, f.getId());
			// The input starts out marked as saved.
			input.setSaved(true);
			try {
				// create the recipe form editor
				AbstractCookBookEditor editor = EditorManager.getInstance().showRecipe(activePage, recipe, input, false);
				// Moves the editor to this input after showRecipe has opened or reused it.
				editor.navigateTo(input);
			} catch (PartInitException el) {
				el.printStackTrace();
			}
		}
	}
}
