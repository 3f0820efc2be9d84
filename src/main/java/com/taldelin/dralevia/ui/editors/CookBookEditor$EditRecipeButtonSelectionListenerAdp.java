/*
 * Opens the first selected entry of the recipe table through the editor's descriptorHelper. It
 * does nothing when the selection is empty or its first element is not a RecipeDescriptor.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.RecipeDescriptor;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class CookBookEditor$EditRecipeButtonSelectionListenerAdp extends SelectionAdapter {
	
	private CookBookEditor editor;

	public CookBookEditor$EditRecipeButtonSelectionListenerAdp(CookBookEditor editor) {
		super();
		this.editor= editor;
	}

	public void widgetSelected(SelectionEvent arg0) {
		// The cast requires the viewer to return a StructuredSelection; any other ISelection type
		// throws ClassCastException.
		StructuredSelection selection = (StructuredSelection) editor.recipeViewer.getSelection();
		if (selection.isEmpty()) return;
		Object item = selection.getFirstElement();
		if (item instanceof RecipeDescriptor) {
			editor.descriptorHelper.openDescriptor((RecipeDescriptor)item, editor.recipeViewer, null);
		}
	}
}
