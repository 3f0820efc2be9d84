/*
 * Reconfigures the RecipeView's actions each time the tree selection changes, based on the first
 * selected element and the static RecipeView.selection. Four branches set the enabled state, text
 * and tooltip of the new, delete, copy, duplicate and open-in-tab actions. A final check reapplies
 * the "Clear History" tooltip whenever a smart-folder category is selected, whether or not
 * anything in the tree is selected.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.DescriptorType;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.RecipeDescriptor;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Menu;

/**
 * Listener to detect recipe entry selection for current recipe cookbook/menu
 */
class RecipeSelectionListener implements ISelectionChangedListener {

	private RecipeView recipeView;

	RecipeSelectionListener(RecipeView recipeView) {
		this.recipeView = recipeView;
	}

	public void selectionChanged(SelectionChangedEvent event) {
		ISelection sel = this.recipeView.treeViewer.getSelection();

		IStructuredSelection struSel = (IStructuredSelection) sel;

		Object oo = struSel.getFirstElement();
		// With nothing selected in the tree, no action state changes except the smart-folder
		// tooltip at the end.
		if (oo != null) {

			// The tooltip text m is computed first but is used only by the branches that set the
			// new-recipe tooltip from it.
			String m = this.recipeView.getActionToolTip(oo);

			// A recipe inside a smart-folder category can be opened but not copied or duplicated.
			if (((oo instanceof RecipeDescriptor))
					&& ((RecipeView.selection instanceof Category))
					&& (((Category) RecipeView.selection).getDescriptorType() == DescriptorType.SMART_FOLDER)) {

				this.recipeView.newRecipeAction.setEnabled(true);
				this.recipeView.deleteAction.setToolTipText("Clear History");
				this.recipeView.copyAction.setEnabled(false);
				this.recipeView.duplicateAction.setEnabled(false);
				this.recipeView.openInTabAction.setEnabled(true);
			} else if (((oo instanceof RecipeDescriptor))
					&& (((RecipeDescriptor) oo).getParentId() != null)
					|| (oo instanceof Menu) || (oo instanceof Category)) {
				// The new-recipe text and tooltip are blanked unless the selection is a plain
				// Folder, meaning not null and not a Category.
				if ((RecipeView.selection == null)
						|| (!(RecipeView.selection instanceof Folder))
						|| ((RecipeView.selection instanceof Category))) {
					this.recipeView.newRecipeAction.setText("");
					this.recipeView.newRecipeAction.setToolTipText("");
				} else {
					this.recipeView.newRecipeAction.setToolTipText(m);
				}
				this.recipeView.deleteAction.setEnabled(true);
				this.recipeView.copyAction.setEnabled(true);
				this.recipeView.duplicateAction.setEnabled(true);
				this.recipeView.openInTabAction.setEnabled(true);
			} else if (((oo instanceof RecipeDescriptor))
					&& ((RecipeView.selection instanceof String))) {
				this.recipeView.newRecipeAction.setText("");
				this.recipeView.newRecipeAction.setToolTipText("");
				this.recipeView.deleteAction.setEnabled(false);
				this.recipeView.deleteAction.setText("Delete");
				this.recipeView.deleteAction.setToolTipText("Delete");
				this.recipeView.openInTabAction.setEnabled(true);
			} else {
				this.recipeView.newRecipeAction.setToolTipText(m);
				this.recipeView.deleteAction.setEnabled(true);
				this.recipeView.deleteAction.setText("Delete");
				this.recipeView.deleteAction.setToolTipText("Delete");
				this.recipeView.openInTabAction.setEnabled(true);
			}
		}

		if ((RecipeView.selection instanceof Category)
				&& (((Category) RecipeView.selection).getDescriptorType() == DescriptorType.SMART_FOLDER))
			this.recipeView.deleteAction.setToolTipText("Clear History");
	}
}
