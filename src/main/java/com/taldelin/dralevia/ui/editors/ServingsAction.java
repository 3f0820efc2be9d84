package com.taldelin.dralevia.ui.editors;

import com.dralevia.ui.ServingSizeDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;

/**
 * The Class ServingsAction.
 */
class ServingsAction extends Action {

    /**
     * Instantiates a new servings action.
     *
     * @param recipeEditor the recipe editor
     */
    ServingsAction(RecipeEditor recipeEditor) {
        super();
        this.editor = recipeEditor;
    }

    /** The recipe editor. */
    private RecipeEditor editor;


    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {

        // The editor is marked dirty before the dialog opens, so even a cancelled dialog leaves it
        // dirty.
        editor.dirty = true;
        editor.firePropertyChange(IEditorPart.PROP_DIRTY);
        // The current serves value is kept in lastTab before the dialog can change it.
        editor.lastTab = editor.recipe.getServes();
        ServingSizeDialog dialog = new ServingSizeDialog(editor.getSite().getShell(), editor.parentEditor);
        dialog.open();
    }  
}
