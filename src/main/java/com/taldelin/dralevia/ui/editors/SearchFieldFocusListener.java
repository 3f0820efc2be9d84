package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Selects the prep time text and clears its hint message when it gains the
 * focus.
 */
final class SearchFieldFocusListener extends FocusAdapter {

    SearchFieldFocusListener(RecipeEditor editor) {
        super();
        this.editor = editor;
    }

    private RecipeEditor editor;
    /**
     * Focus gained.
     * 
     * @param focusEvent
     *            the <code>FocusEvent</code> which occurred
     */
    @Override
    public final void focusGained(FocusEvent focusEvent) {
        // Selecting all lets typing replace the old value; clearing the message removes the hint
        // text.
        editor.prepTimeText.selectAll();
        editor.prepTimeText.setMessage("");
    }
}
