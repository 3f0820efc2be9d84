package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;

/**
 * Saves the recipe without asking, showing a wait cursor meanwhile.
 */
class SaveRecipeQuietListener extends SelectionAdapter {

    /**
     * Instantiates a new save recipe quiet listener.
     *
     * @param recipeEditor the recipe editor
     */
    SaveRecipeQuietListener(RecipeEditor recipeEditor) {
        super();
        this.editor = recipeEditor;
    }

    /** The recipe editor. */
    private RecipeEditor editor;


    /**
     * Widget selected.
     *
     * @param selectionEvent the event
     */
    public void widgetSelected(SelectionEvent selectionEvent) {
        Shell shell = editor.getSite().getShell();
        Display display = shell.getDisplay();
        try {
            shell.setCursor(new Cursor(display, SWT.CURSOR_WAIT));

            // Same save sequence as the non-dialog path of the other save listener, but never
            // opens a dialog.
            editor.saveRecipe();
            editor.firePropertyChange(IEditorPart.PROP_DIRTY);
            // Sharing follows only when the save left the editor clean and the ready flag was set.
            if (!editor.isDirty() && editor.getReady()) {
                editor.setReady(false);
                editor.shareCapturedRecipe();
            }
        } finally {
            shell.setCursor(null);
        }
    }
}
