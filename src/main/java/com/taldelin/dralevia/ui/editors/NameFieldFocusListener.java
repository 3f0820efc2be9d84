package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Selects the yield text and clears its hint message when it gains the focus.
 */
class NameFieldFocusListener extends FocusAdapter {

	NameFieldFocusListener(RecipeEditor recipeEditor) {
        super();
        editor = recipeEditor;
    }
    private RecipeEditor editor;
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.events.FocusAdapter#focusGained(org.eclipse.swt.events.FocusEvent)
     */
    public void focusGained(FocusEvent focusEvent) {
        // Selecting all lets typing replace the yield; clearing the message removes the hint text.
        editor.yieldText.selectAll();
        editor.yieldText.setMessage("");
    }
}
