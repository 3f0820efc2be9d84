/*
 * Collects the recipe descriptors of every selected chapter into one list and passes it to the
 * recipe view's print preview. Chapters are read in selection order and each chapter's recipes in
 * the order the service returns them.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.views.RecipeView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// Loads all recipes belonging to the selected chapters and displays them in the RecipeView.
class ChapterPrintListener extends SelectionAdapter {

	private ChapterPopUpHelper helper;
	private final TableViewer viewer;


	ChapterPrintListener(ChapterPopUpHelper helper, TableViewer viewer) {
		this.helper = helper;
		this.viewer = viewer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		StructuredSelection selection = (StructuredSelection) viewer.getSelection();
		if (selection.isEmpty())
			return;
		List<Folder> selectedFolders = selection.toList();
		// A single list spans all chapters, so selecting chapters of 3 and 4 recipes previews 7
		// recipes.
		List<Descriptor> recipes = new ArrayList<Descriptor>();
		RecipeService service = ServiceFactory.getInstance().getRecipeService();
		for (Folder folder : selectedFolders) {
			// get the recipe descriptors of the current folder
			List<RecipeDescriptor> ids = service.findRecipesByChapterId(folder.getId());
			for (RecipeDescriptor recDesc : ids) {
				recipes.add(recDesc);
			}
		}
		// show the recipes in the recipe view
		RecipeView.printPreview((List) recipes);
	}
}
