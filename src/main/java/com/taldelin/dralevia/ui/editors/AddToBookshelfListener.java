package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.ui.views.BookshelfView;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Fills the bookshelf's descriptor buffer with the target folder followed by
 * the recipes selected in the table.
 */
class AddToBookshelfListener extends SelectionAdapter {
	private RecipePopUpHelper helper;

	private final TableViewer viewer;

	private final Folder folder;

	private final TableViewer secondViewer;

	/**
	 * Instantiates a new add to bookshelf listener.
	 * 
	 * @param popUpHelperRef
	 *            the pop up helper ref
	 * @param tableViewerRef
	 *            the table viewer ref
	 * @param folderRef
	 *            the selected folder, or null to take it from the second viewer
	 * @param secondTableViewerRef
	 *            the second table viewer ref
	 */
	AddToBookshelfListener(RecipePopUpHelper popUpHelperRef,
			TableViewer tableViewerRef, Folder folderRef,
			TableViewer secondTableViewerRef) {
		super();
		helper = popUpHelperRef;
		viewer = tableViewerRef;
		folder = folderRef;
		secondViewer = secondTableViewerRef;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		BookshelfView shelfView = PerspectiveManager.getBookshelfView();
		if (shelfView == null)
			return;
		// The buffer is cleared before the selection checks, so any early return below leaves it
		// empty.
		BookshelfView.getDescriptorBuffer().clear();
		StructuredSelection searchSelection = (StructuredSelection) viewer.getSelection();
		if (searchSelection.isEmpty()) 
			return;
		// Without a fixed folder, the target is the first element selected in the second viewer,
		// cast to Descriptor.
		if (folder == null) {
			StructuredSelection recipeSelection = (StructuredSelection) secondViewer.getSelection();
			if (recipeSelection.isEmpty()) 
				return;
			// The target always sits at index 0 of the buffer, ahead of the recipes.
			BookshelfView.getDescriptorBuffer().add((Descriptor) recipeSelection.getFirstElement());
		} else {
			BookshelfView.getDescriptorBuffer().add(folder);
		}
		List<?> items = searchSelection.toList();
		for (Iterator<?> i = items.iterator(); i.hasNext();) {
			// Every selected element is cast to RecipeDescriptor, so the table must contain only
			// recipe descriptors.
			RecipeDescriptor descriptor = (RecipeDescriptor) i.next();
			BookshelfView.getDescriptorBuffer().add(descriptor);
		}
	}
}
