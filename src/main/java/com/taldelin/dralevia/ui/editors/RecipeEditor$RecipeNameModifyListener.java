package com.taldelin.dralevia.ui.editors;

import com.dralevia.ui.SpellCheckTextEditor;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.IEditorPart;

/**
 * Listens for changes to the recipe name and updates the editor's dirty state.
 */
public class RecipeEditor$RecipeNameModifyListener implements ModifyListener {
    private final SpellCheckTextEditor nameHolder;
    private RecipeEditor editor;

    /**
     * Constructor
     */
    public RecipeEditor$RecipeNameModifyListener(RecipeEditor editor, SpellCheckTextEditor holder) {
        this.editor = editor;
     this.nameHolder = holder;

    }

    /**
     * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
     */
    @Override
    public void modifyText(ModifyEvent e) {
        String txt = nameHolder.getTextWidget().getText();
        // An empty field whose placeholder is this sample text, still drawn in a non-black colour,
        // resets the title to "[New Recipe]".
        if (txt.isEmpty() && nameHolder.getText().equals("Creamy Chicken Stew")) {
            if (nameHolder.getTextWidget().getForeground().getRed() != 0) {
                editor.recipe.setTitle("[New Recipe]");
            }
        }
        // Black text means real user input, so only then is the editor marked dirty.
        editor.dirty = nameHolder.getTextWidget().getForeground().getRed() == 0;
        if (txt != null) {
            // Typing anything other than the placeholder switches the text to black so later edits
            // count as real input.
            if (!txt.isEmpty() && !txt.equals(nameHolder.getText())) {
                // clear placeholder text
                Color color = new Color(nameHolder.getTextWidget().getDisplay(), 0, 0, 0);
                nameHolder.getTextWidget().setForeground(color);
            }
        }
        RecipeEditor.fireEditorPropertyChange(editor, IEditorPart.PROP_DIRTY);
        nameHolder.updateUndo();
        
    }
    
    /**
     * Marks the editor dirty and refreshes undo when the placeholder is shown.
     */
    public final void showPlaceholder() {
        editor.dirty = true;
        RecipeEditor.fireEditorPropertyChange(editor, IEditorPart.PROP_DIRTY);
        nameHolder.updateUndo();
    }

}
