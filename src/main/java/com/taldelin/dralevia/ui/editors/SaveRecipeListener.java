package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.ingredients.CookBookSaveDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;

/**
 * Saves the recipe, or opens the cookbook save dialog when the editor's
 * canEdit flag is set.
 */
class SaveRecipeListener extends SelectionAdapter {

    /** The recipe editor. */
    private RecipeEditor editor;

    /**
     * Instantiates a new save recipe listener.
     *
     * @param recipeEditor the recipe editor
     */
    SaveRecipeListener(RecipeEditor recipeEditor) {
        super();
        this.editor = recipeEditor;
    }

    /**
     * Widget selected.
     *
     * @param selectionEvent the event
     */
    public void widgetSelected(SelectionEvent selectionEvent) {
        Shell shell = editor.getSite().getShell();
        Display display = shell.getDisplay();

        try {
            // The wait cursor is reset in finally, so an exception from saving cannot leave it
            // showing.
            shell.setCursor(new Cursor(display, SWT.CURSOR_WAIT));
            // Without the canEdit flag the recipe is saved directly and the method returns;
            // otherwise the cookbook save dialog opens instead.
            if (!editor.canEdit) {
            	editor.saveRecipe();
            	editor.firePropertyChange(IEditorPart.PROP_DIRTY);
            	// The captured recipe is shared only once the save has cleared the dirty state,
            	// and the ready flag is reset first so it is shared just once.
            	if (!editor.isDirty() && editor.getReady()) {
            		editor.setReady(false);
            		editor.shareCapturedRecipe();
            	}
            	return;
            }
        } finally {
            shell.setCursor(null);
        }
        // the dialog is opened after the wait cursor has been reset
        CookBookSaveDialog cookBookSaveDialog = new CookBookSaveDialog(editor.getSite().getShell(), editor);
        cookBookSaveDialog.open();
    }
}
