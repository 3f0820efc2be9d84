package com.taldelin.dralevia.ui.editors;

import com.dralevia.ui.EmailRecipeDialog;

import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.ui.IEditorPart;

/**
 * Opens the e-mail recipe dialog for the recipes selected in the table.
 */
class OpenSelectionDialogListener extends SelectionAdapter {
	private RecipePopUpHelper helper;
	private final TableViewer viewer;
    private final IEditorPart editorPart;

    /**
	 * Instantiates a new open selection dialog listener.
	 * 
	 * @param popUpHelperRef
	 *            the pop up helper ref
	 * @param tableViewerRef
	 *            the table viewer ref
	 * @param editor
	 *            the editor part whose shell hosts the dialog
	 */
	OpenSelectionDialogListener(RecipePopUpHelper popUpHelperRef,
			TableViewer tableViewerRef, IEditorPart editor) {
		 super();
	    helper = popUpHelperRef;
	    viewer = tableViewerRef;
	    this.editorPart = editor;
	}

    /**
     * Widget selected.
     * 
     * @param event
     *            the event
     */
    public void widgetSelected(SelectionEvent event) {
    	StructuredSelection selection = (StructuredSelection) viewer.getSelection();
    	// No dialog opens for an empty selection.
    	if (selection.isEmpty()) 
    		return;
    	List<?> items = selection.toList();
    	// The dialog is parented to the editor's shell and gets the selected items, the editor,
    	// and null as its last argument.
    	EmailRecipeDialog dialog = new EmailRecipeDialog(editorPart.getSite().getShell(), items,
    			editorPart, null);
    	dialog.open();
    }
}
