/*
 * Sets the enabled state, text and tooltip of the bookshelf view's buttons from the first element
 * selected in its tree viewer. The branch is picked by element type and by the element's string
 * form: parented recipe descriptors, model menus and categories; the named root nodes; the
 * "Search" node; recipe descriptors while RecipeView.selection is a String; and everything else.
 * The static RecipeView.selection is read as well, so its value when the event fires changes the
 * outcome. Buttons a branch does not touch keep the state an earlier selection left them in.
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

/**
 * Updates bookshelf button enabling when a selection is changed.
 */
class BookshelfSelectionListener implements ISelectionChangedListener {
	private BookshelfView view;
	
	BookshelfSelectionListener(BookshelfView view) {
		this.view = view;
	}
	
	/**
	 * The event argument is not used; the selection is read back from view.treeViewer, and only
	 * the first element counts. An empty selection returns and leaves every button as it was.
	 */
	public void selectionChanged(SelectionChangedEvent e) {
		ISelection sel = view.treeViewer.getSelection();
		IStructuredSelection arr =(IStructuredSelection) sel;
		Object selected = arr.getFirstElement();
		if (selected == null) {
			return;
		}
		String selectedStr = BookshelfView.getItemText(view, selected);
		// Because && binds tighter than ||, this matches a recipe descriptor with a non-null
		// parent id, any model Menu, or any Category. A descriptor with no parent id falls through
		// to the later branches.
		if (selected instanceof RecipeDescriptor && ((RecipeDescriptor)selected).getParentId() != null || selected instanceof com.taldelin.dralevia.core.model.Menu || selected instanceof Category) {
			// Rename is enabled only while RecipeView.selection is a Category or Folder; otherwise
			// it is disabled and its text and tooltip are cleared.
			if (RecipeView.selection instanceof Category || RecipeView.selection instanceof Folder) { 
				view.renameButton.setEnabled(true);
				view.renameButton.setToolTipText(selectedStr);
			} else {
			view.renameButton.setEnabled(false);
			view.renameButton.setText("");
			view.renameButton.setToolTipText("");
			}
			view.deleteButton.setEnabled(true);				
			view.moveButton.setEnabled(true);				
			view.exportButton.setEnabled(true);				
			view.propertiesButton.setEnabled(true);
			// This checks the model Menu, as the condition above does.
			if (selected instanceof com.taldelin.dralevia.core.model.Menu) {
				view.propertiesButton.setEnabled(false);
			}
			// Smart folder categories first pass through the enabling above, and then rename,
			// delete, move and export are disabled again; properties stays enabled.
			if (selected instanceof Category && ((Category)selected).getDescriptorType() == DescriptorType.SMART_FOLDER) {
				view.renameButton.setEnabled(false);
				view.deleteButton.setEnabled(false);				
				view.moveButton.setEnabled(false);				
				view.exportButton.setEnabled(false);				
				return;
			}
	} else if (selected.toString().equals("Cookbook Library") 
			|| selected.toString().equals("Categories")
			|| selected.toString().equals("Menus")
			|| selected.toString().equals("Smart Folders")
	
			) {
		// Root nodes are matched by their toString text. Delete is disabled and cleared, and
		// rename is enabled except for "Smart Folders".
		view.deleteButton.setEnabled(false);
		view.deleteButton.setText("");
		view.deleteButton.setToolTipText("");
		view.renameButton.setEnabled(true);
		if (selected.toString().equals("Smart Folders")) {
			view.renameButton.setEnabled(false);
		}
		view.renameButton.setToolTipText(selectedStr);
		view.propertiesButton.setEnabled(true);
	} else if (selected.toString().equals("Search")) {
		// For the "Search" node, rename and delete are disabled and cleared, search is enabled and
		// properties is disabled.
		view.renameButton.setEnabled(false);
		view.renameButton.setText("");
		view.renameButton.setToolTipText("");
		view.deleteButton.setEnabled(false);
		view.deleteButton.setText("");
		view.deleteButton.setToolTipText("");
		view.searchButton.setEnabled(true);
		view.propertiesButton.setEnabled(false);
	} else if (selected instanceof RecipeDescriptor && RecipeView.selection instanceof String) {
		// A recipe descriptor that did not match the first branch lands here while
		// RecipeView.selection is a String; this branch also enables the back button.
		view.renameButton.setEnabled(false);
		view.renameButton.setText("");
		view.renameButton.setToolTipText("");
		view.deleteButton.setEnabled(false);
		view.deleteButton.setText("");
		view.deleteButton.setToolTipText("");
		view.searchButton.setEnabled(true);
		view.backButton.setEnabled(true);
		view.propertiesButton.setEnabled(true);
	} else {
		// Fallback for any other element. The delete button gets the literal text "Delete" back,
		// which other branches clear.
		view.renameButton.setEnabled(true);
		view.renameButton.setToolTipText(selectedStr);
		view.deleteButton.setEnabled(true);					
		view.deleteButton.setText("Delete");				
		view.deleteButton.setToolTipText("Delete");				
		view.propertiesButton.setEnabled(true);
		}	
	}
}
