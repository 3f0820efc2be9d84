/*
 * Opens an EmailRecipeDialog on the active workbench shell for the items selected in the
 * RecipeView's tree. The dialog receives the selected descriptors and the view.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.Descriptor;
import com.dralevia.ui.EmailRecipeDialog;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

class OpenEditDialogAction extends Action {

	private RecipeView recipeView;

	OpenEditDialogAction(RecipeView recipeView) {
		super();
		this.recipeView = recipeView;
	}

	public void run() {
		
		StructuredSelection struSel = (StructuredSelection) this.recipeView.treeViewer
				.getSelection();
		
		// An empty selection opens no dialog.
		if (struSel.isEmpty()) {
			return;
		}
		
		ArrayList<Descriptor> descriptors = new ArrayList<Descriptor>();

		for (TreeItem i : this.recipeView.treeViewer.getTree().getSelection()) {
			Object object = i.getData();
			// Each selected item's data is cast to Descriptor without an instanceof check, so any
			// other data type throws ClassCastException before the dialog opens.
			descriptors.add((Descriptor) object);
		}
		
		this.recipeView.treeViewer.getControl().setFocus();
		EmailRecipeDialog dialog = new EmailRecipeDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow()

						.getShell(), descriptors, this.recipeView, null);
		
		dialog.open();
	}

}
