/*
 * Moves the selected recipe down in the recipe table through CookbookActions.moveSelectionDown,
 * then passes the first selected element to DescriptorActions.selectRecipeInViewer. With nothing
 * selected, it only shows an informational message asking for a recipe.
 */
package com.taldelin.dralevia.ui.editors;

import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.sorting.DescriptorActions;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class CookBookEditor$DownRecipeButtonSelectionListenerAdp extends SelectionAdapter {
	
	private CookBookEditor editor;

	public CookBookEditor$DownRecipeButtonSelectionListenerAdp(CookBookEditor editor) {
		super();
		this.editor = editor;
	}

	public void widgetSelected(SelectionEvent arg0) {
		ISelection selection = editor.recipeViewer.getSelection();
		if (selection instanceof IStructuredSelection) {
			if (((IStructuredSelection)selection).isEmpty()) {
				NotificationService.getInstance().showInfo(AppMessages.getMessage("wait"), AppMessages.getMessage("select.recipe"), editor.editorImage);
				return;
			}
			CookbookActions.moveSelectionDown((IStructuredSelection)selection, editor.sharedStateHolder, editor.recipeViewer);
			// The selection read before the move is reused, so its first element is the recipe
			// that was moved. The cast requires recipeViewer to be a TableViewer.
			DescriptorActions.selectRecipeInViewer(((IStructuredSelection) selection).getFirstElement(), (TableViewer) editor.recipeViewer);
		}
	}
}
