/*
 * Fills the right-hand content tree from the library-tree selection. The search label shows
 * BookshelfView.searchResults, a cookbook shows its recipes and toggles its own expansion, and a
 * folder shows its recipes. A non-Descriptor such as the library label clears the content tree.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Content;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.ui.views.BookshelfView;
import com.taldelin.dralevia.ui.views.RecipeView;

import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public class PickerSelectionListener implements ISelectionChangedListener {

	private RecipeLinkDialog dialog;

	public PickerSelectionListener(RecipeLinkDialog dialog) {
		this.dialog = dialog;
	}

	public void selectionChanged(SelectionChangedEvent event) {
		StructuredSelection selection = (StructuredSelection) event.getSelection();
		// An empty selection leaves the content tree as it was rather than clearing it.
		if (selection.isEmpty()) return;

		Object object = selection.getFirstElement();
		if (object == null) {
			dialog.contentViewer.setInput(null);
			return;
		}

		if (object.toString().equals("Search")) {
			// Relies on open() adding the "Search" root only when searchResults is non-null and
			// non-empty.
			dialog.setContents(BookshelfView.searchResults.toArray(new RecipeDescriptor[BookshelfView.searchResults.size()]));
			return;
		}

		// A Descriptor that is neither a cookbook nor a folder leaves the content tree unchanged.
		if (object instanceof Descriptor) {
			if (object instanceof CookBook) {
				List recipes = RecipeView.getRecipesInCookBook((CookBook) object);
				dialog.setContents(recipes.toArray(new Content[recipes.size()]));
				
				// Selecting a cookbook also toggles it by one level, so a single click opens or
				// closes it.
				if (dialog.libraryViewer.getExpandedState(object)) {
					dialog.libraryViewer.collapseToLevel(object, 1);
				}
				else {
					dialog.libraryViewer.expandToLevel(object, 1);
				}

				return;
			}

			if (object instanceof Folder) {
				List recipes = RecipeView.getRecipesInFolder((Folder) object);
				dialog.setContents(recipes.toArray(new Content[recipes.size()]));
				return;
			}
		}
		else {
			// Reached for the "Cookbook Library" label and any other non-Descriptor element.
			dialog.contentViewer.setInput(null);
		}
	}
}
